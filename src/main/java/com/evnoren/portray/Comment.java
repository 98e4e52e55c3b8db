package com.evnoren.portray;

/**
 * Plain holder for one comment: its author, the user it answers, and its text.
 */
public class Comment {
	public User user;//评论者信息
	public User reply;//被评论者信息
	public String content;//评论内容
}
