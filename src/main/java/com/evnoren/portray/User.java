/*
 * Plain holder for a user's name and head image reference.
 */
package com.evnoren.portray;

public class User {
	public String username;
	public String head;
}
