/*
 * Holds one broadcast message: setData stores the time and type and parses the payload bytes as a
 * protobuf broadcast record, and getTag formats createTime with a shared date format.
 */
package com.evnoren.entitys;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.utils.TimeTools;

import java.util.Date;

public class SystemMessage {

	public long createTime;

	public long type;

	public MMPBMsg.MMServiceToGWBroadcastData msg;

	public void setData(int time, long type, byte[] data) {
		// time is in seconds, stored as milliseconds
		createTime = time * 1000L;
		this.type = type;
		// When data is null or fails to parse, msg keeps its previous value, which may be null.
		if (data != null) {
			try {
				msg = MMPBMsg.MMServiceToGWBroadcastData.parseFrom(data);
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}
	}

	public String getTag() {
		return TimeTools.messageDateFormat.format(new Date(createTime));
	}
}
