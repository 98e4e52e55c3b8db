/*
 * Holds the nickname, gender text, figureurl_qq_2 and city; getGender maps "男" to 1, "女" to 0,
 * anything else, including null, to 2.
 */
package com.evnoren.entitys;

public class QQUserInfo {

	public String nickname;
	public String gender;
	public String figureurl_qq_2;
	public String city;
	
	public int getGender()
	{
		if(gender != null)
		{
			if(gender.equals("男")) return 1;
			if(gender.equals("女")) return 0;
		}
		
		return 2;
	}
}
