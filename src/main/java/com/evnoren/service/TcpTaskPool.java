/*
 * Process-wide pool that holds requests which could not be sent, keyed by request type.
 * sendRequest sends at once when both the network and the TCP session are up; otherwise it reports
 * failure to the generator and parks it. sendAllTask replays every parked request through the same
 * path. Both instance methods lock the pool, so sends and replays do not interleave.
 */
package com.evnoren.service;

import com.evnoren.MengApplication;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TCP需要处理的数据池
 */

public class TcpTaskPool {

	private static TcpTaskPool instance;

	/**
	 * Keyed by getType_req, so a later generator of the same request type replaces an earlier
	 * parked one.
	 */
	private HashMap<Long, BaseMessageGenerator> tasks;

	public TcpTaskPool() {
		tasks = new HashMap<>();
	}

	public static synchronized TcpTaskPool getInstance() {
		if (instance == null) {
			instance = new TcpTaskPool();
		}

		return instance;
	}

	public synchronized void sendRequest(BaseMessageGenerator gen) {
		if (MengApplication.isNetworkAvailable()) {
			// 连入网络了
			if (TcpTaskUtils.getInstance().isOnline()) {
				// 已连接
				gen.sendReq(TcpTaskUtils.getInstance().getSessionId());
				// A successful send also drops any parked request of the same type, so a replay
				// does not send it again.
				if (tasks.containsKey(gen.getType_req())) {
					tasks.remove(gen.getType_req());
				}
			} else {
				// 没有链接成功，联网失败
				gen.callbackFailue();

				// 开始重连
				TcpTaskUtils.getInstance().retryWhenFailue();

				tasks.put(gen.getType_req(), gen);
			}
		} else {
			// 没有网络
			gen.callbackFailue();
			tasks.put(gen.getType_req(), gen);
		}
	}

	public synchronized void sendAllTask() {
		try {
			// 遍历副本，sendRequest 会从 tasks 中移除已发送的任务
			for (Long key : new ArrayList<>(tasks.keySet())) {
				BaseMessageGenerator gen = tasks.get(key);
				sendRequest(gen);
			}
		} catch (Exception e) {
		}
	}

}
