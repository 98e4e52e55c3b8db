/*
 * Plain mutable data holder with public fields and no behavior; data keeps raw protobuf bytes
 * unparsed.
 */
package com.evnoren.activity;

import com.google.protobuf.ByteString;
import com.evnoren.msg.MMPBMsg;

public class ActivitysEntity {
	public String action_name;
	public String action_id;
	public int type;
	public int total_feed;
	public MMPBMsg.MMSimpleUserInfo user;
	public String listing_id;
	public int parentType;
	public ByteString data;
}
