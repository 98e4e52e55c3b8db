/*
 * Ordered list of message generators that can be looked up by response type.
 */
package com.evnoren.service;

import com.evnoren.msg.utils.BaseMessageGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * TCP任务列表
 */

public class TcpTaskList {

	private List<BaseMessageGenerator> tasks;

	public TcpTaskList() {
		tasks = new ArrayList<BaseMessageGenerator>();
	}

	public void addTask(BaseMessageGenerator task) {
		tasks.add(task);
	}

	/**
	 * Linear scan in insertion order; the first generator whose getType_resp equals type_res wins,
	 * and null is returned when none matches or the list is empty.
	 */
	public BaseMessageGenerator getTask(long type_res) {
		BaseMessageGenerator task = null ;
		for (int i = 0; i < tasks.size(); i++) {
			if (tasks.get(i).getType_resp() == type_res) {
				task = tasks.get(i);
				break;
			}
		}

		return task;
	}

}
