/*
 * Plain holder for a top message's head and content strings.
 */
package com.evnoren.portray;

public class PortrayTopMessage {
	
	public String head;
	public String content;
	
}
