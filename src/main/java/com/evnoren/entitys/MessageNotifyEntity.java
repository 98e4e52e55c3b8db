/*
 * Plain holder of a tag, a count and a message id, without behavior.
 */
package com.evnoren.entitys;

public class MessageNotifyEntity {

	public String tag;
	public int count;
	public int msgId;
}
