/*
 * Holds only the openid string, set directly through the public field.
 */
package com.evnoren.entitys;

public class QQLoginEntity {

	public String openid;
	
}
