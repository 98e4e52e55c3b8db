/*
 * Plain holder for one gift in a portray feed: its name, count, unit and target.
 */
package com.evnoren.portray;

public class Gift {
	public String name;//礼物名称
	public int count;
	public String unit;//礼物单位：朵，艘
	public String target;
}
