/*
 * Plain data holder for one portray detail feed entry. It groups the poster, time, type, text or
 * image, gift, sponsor, like and comment counts, and a comment list.
 */
package com.evnoren.portray;

import java.util.List;

public class PortrayDetailFeed {
	public User user;
	public String time;
	public int type;
	public String describe;//说说输入
	public String image;//上传图片
	public Gift gift;
	public String inviter;//冠名
	
	public int laudCount;
	public int commentCount;
	public Comment comment;//评论
	public List<Comment> comments;
	
	public String remark;
}
