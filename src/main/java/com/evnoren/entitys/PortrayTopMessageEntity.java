/*
 * Pairs a MultiData message with an optional author and the isMyWish flag. Both static factories
 * set the message and the flag, but only the three-argument one sets author, so the two-argument
 * form leaves author null.
 */
package com.evnoren.entitys;

import com.evnoren.msg.MMPBMsg.MultiData;

public class PortrayTopMessageEntity {

	public MultiData message;
	public String author;
	public boolean isMyWish;
	
	public static PortrayTopMessageEntity create(MultiData message, boolean isMyWish){
		PortrayTopMessageEntity topMessage = new PortrayTopMessageEntity();
		topMessage.message = message;
		topMessage.isMyWish = isMyWish;
		
		return topMessage;
	}
	
	public static PortrayTopMessageEntity create(MultiData message, String author, boolean isMyWish){
		PortrayTopMessageEntity topMessage = new PortrayTopMessageEntity();
		topMessage.message = message;
		topMessage.author = author;
		topMessage.isMyWish = isMyWish;
		
		return topMessage;
	}
}
