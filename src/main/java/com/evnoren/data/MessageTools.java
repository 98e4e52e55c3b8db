package com.evnoren.data;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMMsgForward;
import com.evnoren.utils.SharedPreferenceTool;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MessageTools {

	private final static String MESSAGE_PREFIX = "message_";
	
	/**
	 * Cache key is "message_" + who. appendValue adds the string under that key. The string holds
	 * the serialized MMMsgForward one char per byte (ISO-8859-1), so every byte comes back.
	 */
	public static void saveMessageCache(String who, String message){
		SharedPreferenceTool.appendValue(MESSAGE_PREFIX + who, message);
	}
	
	public static List<MMMsgForward> getMessageCache(String who){
		List<MMMsgForward> result = new ArrayList<MMMsgForward>();
		List<String> messages = SharedPreferenceTool.getStringList(MESSAGE_PREFIX + who, null);
		if(messages != null){
			for(int i=0; i<messages.size(); i++ ){
				String pb = messages.get(i);
				try {
					// An entry that fails to parse is skipped.
					MMMsgForward msg = MMMsgForward.parseFrom(pb.getBytes(StandardCharsets.ISO_8859_1));
					result.add(msg);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
