/*
 * Stores chat messages, system notices and comment notices for the current account in one SQLite
 * table. Each row holds a serialized protobuf blob, the owner and target accounts, a session key
 * "owner_target", a timestamp in seconds and, for notices, a type string. One lazily created
 * instance keeps a single writable database handle that every method shares. The add and read
 * methods do nothing, or return an empty list, when MengApplication.getMMAccount() is null.
 * Notices use the target "system" or "comment" and the id -1, so the chat queries filter them out
 * by target or by session.
 */
package com.evnoren.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.MengApplication;
import com.evnoren.entitys.SystemMessage;
import com.evnoren.msg.MMPBMsg.MMMsgForward;
import com.evnoren.msg.MMPBMsg.MMServiceToGWBroadcastData;
import com.evnoren.msg.MMPBMsg.MMSimpleUserInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageHelper {

	/**
	 * Built on the first getInstance call and then reused; the Context passed on later calls is
	 * ignored.
	 */
	private static MessageHelper instance = null;
	public static final  String TB_NAME = "message_tb";
	public static final  String COLUMN_ID = "_id";
	public static final  String COLUMN_USER_ACCOUNT = "_account";
	public static final  String COLUMN_TARGET_ACCOUNT = "_target_account";
	public static final  String COLUMN_SESSION = "_session";
	public static final  String COLUMN_DATA = "_data";
	public static final  String COLUMN_TIME = "_time";
	public static final  String COLUMN_SYSTEM_TYPE = "_type";
	
	/**
	 * _id is a plain INTEGER with no key or unique constraint, so several rows may share an id;
	 * every notice row stores -1.
	 */
	public static final  String SQL =
			"CREATE TABLE IF NOT EXISTS " + TB_NAME + 
			"("+
				COLUMN_ID + " INTEGER,"+ 
				COLUMN_USER_ACCOUNT + " VARCHAR,"+ 
				COLUMN_TARGET_ACCOUNT + " VARCHAR,"+				
				COLUMN_SESSION + " VARCHAR,"+				
				COLUMN_DATA + " BLOB,"+ 
				COLUMN_TIME + " INTEGER,"+
				COLUMN_SYSTEM_TYPE + " VARCHAR"+ 
			")";
	
	public static MessageHelper getInstance(Context ctx){
		if(instance == null){
			instance = new MessageHelper(ctx);
		}
		return instance;
	}
	
	private DataHelper helper;
	private SQLiteDatabase db;
	/**
	 * Opens the writable database once; every method below reuses this handle.
	 */
	public MessageHelper(Context ctx) {
		helper = DataHelper.getInstance(ctx);
		db = helper.getWritableDatabase();
	}	
	
	/**
	 * The session key is the owner account, "_" and the target account, e.g. "u1_u2";
	 * getMessages() keeps one entry per such key.
	 */
	public void addMessage(MMMsgForward msg, MMSimpleUserInfo targetUser){
		if(MengApplication.getMMAccount() != null)
		{
			String userAccount = MengApplication.getMMAccount();
			ContentValues values = new ContentValues();
			
			String session = new StringBuilder(userAccount)
			.append("_").append(targetUser.getMmAccount()).toString();
			
			values.put(MessageHelper.COLUMN_ID, msg.getMsgId());
			values.put(MessageHelper.COLUMN_USER_ACCOUNT, userAccount);
			values.put(MessageHelper.COLUMN_TARGET_ACCOUNT, targetUser.getMmAccount());
			values.put(MessageHelper.COLUMN_DATA, msg.toByteArray());
			// Stored in seconds, so messages saved within the same second tie when ordered by
			// time.
			values.put(MessageHelper.COLUMN_TIME, System.currentTimeMillis() / 1000);
			values.put(MessageHelper.COLUMN_SESSION, session);
			
			db.insert(TB_NAME, null, values);
		}
	}
	
	/**
	 * Removes every row with this id, from any account.
	 */
	public void deleteMsg(int msgID){
		String whereClause = COLUMN_ID + "=?";
		String[] whereArgs = new String[]{ "" + msgID};
		db.delete(TB_NAME, whereClause, whereArgs);
	}
	
	/**
	 * Matches only the target account, so rows with this target are removed for every owner
	 * account.
	 */
	public void deleteSession(String tagertAccount){
		String whereClause = COLUMN_TARGET_ACCOUNT + "=?";
		String[] whereArgs = new String[]{ tagertAccount};
		db.delete(TB_NAME, whereClause, whereArgs);
	}
	
	/**
	 * Session "owner_system"; the type is stored as a decimal string and read back with
	 * Long.parseLong in getSystemMessages.
	 */
	public void addSystemMessage(long type, MMServiceToGWBroadcastData msg){
		
		if(MengApplication.getMMAccount() != null)
		{
			String userAccount = MengApplication.getMMAccount();
			String systemTag = "system";
			ContentValues values = new ContentValues();
			
			String session = new StringBuilder(userAccount)
			.append("_").append(systemTag).toString();
			
			values.put(MessageHelper.COLUMN_ID, "-1");
			values.put(MessageHelper.COLUMN_USER_ACCOUNT, userAccount);
			values.put(MessageHelper.COLUMN_TARGET_ACCOUNT, systemTag);
			values.put(MessageHelper.COLUMN_DATA, msg.toByteArray());
			values.put(MessageHelper.COLUMN_TIME, System.currentTimeMillis() / 1000);
			values.put(MessageHelper.COLUMN_SESSION, session);
			values.put(MessageHelper.COLUMN_SYSTEM_TYPE, type + "");
			
			db.insert(TB_NAME, null, values);
		}
	}
	/**
	 * Same row shape as addSystemMessage but tagged "comment"; these rows are read by
	 * getCommentMessages and removed by clearCommentMessage.
	 */
	public void addCommentMessage(long type, MMServiceToGWBroadcastData msg){
		
		if(MengApplication.getMMAccount() != null)
		{
			String userAccount = MengApplication.getMMAccount();
			String systemTag = "comment";
			ContentValues values = new ContentValues();
			
			String session = new StringBuilder(userAccount)
			.append("_").append(systemTag).toString();
			
			values.put(MessageHelper.COLUMN_ID, "-1");
			values.put(MessageHelper.COLUMN_USER_ACCOUNT, userAccount);
			values.put(MessageHelper.COLUMN_TARGET_ACCOUNT, systemTag);
			values.put(MessageHelper.COLUMN_DATA, msg.toByteArray());
			values.put(MessageHelper.COLUMN_TIME, System.currentTimeMillis() / 1000);
			values.put(MessageHelper.COLUMN_SESSION, session);
			values.put(MessageHelper.COLUMN_SYSTEM_TYPE, type + "");
			
			db.insert(TB_NAME, null, values);
		}
	}
	
	/**
	 * Returns the system notices newest first, leaving out rows whose type string is '1048580'. A
	 * header entry with type -1 and the createTime of the next message starts each run of equal
	 * tags. For example, tags A, A, B give header, A, A, header, B.
	 */
	public List<SystemMessage> getSystemMessages(){
		
		List<SystemMessage> msgs = new ArrayList<SystemMessage>();
		if(MengApplication.getMMAccount() != null)
		{
			String userAccount = MengApplication.getMMAccount();
			String systemTag = "system";
			String selection = COLUMN_USER_ACCOUNT + "=? and " + 
							   COLUMN_TARGET_ACCOUNT + " = ? and " +
							   COLUMN_SYSTEM_TYPE + " <> '1048580'";
			
			String[] selectionArgs = new String[]{userAccount, systemTag};
			Cursor c = db.query(TB_NAME, 
					null, 
					selection, 
					selectionArgs, 
					null, null, COLUMN_TIME + " desc");
			
			if(c != null){
				String sessionTag = null;
				while(c.moveToNext()){
					String type = c.getString(c.getColumnIndex(COLUMN_SYSTEM_TYPE));
					int time = c.getInt(c.getColumnIndex(COLUMN_TIME));
					byte[] protobuf = c.getBlob(c.getColumnIndex(COLUMN_DATA));
					
					SystemMessage msg = new SystemMessage();
					// The type column is always filled for rows written by addSystemMessage, so
					// parseLong gets a number.
					msg.setData(time, Long.parseLong(type), protobuf);
					// insert a header entry whenever the tag changes
					if(sessionTag == null || !sessionTag.equals(msg.getTag())){
						SystemMessage header = new SystemMessage();
						header.createTime = msg.createTime;
						header.type = -1;
						msgs.add(header);
						sessionTag = msg.getTag();
					}
					msgs.add(msg);
				}
				c.close();
			}
		}
		
		return msgs;
	}
	
	/**
	 * Comment notices, newest first; a blob that fails to parse is skipped and the loop goes on.
	 */
	public List<MMServiceToGWBroadcastData> getCommentMessages(){
		
		List<MMServiceToGWBroadcastData> msgs = new ArrayList<MMServiceToGWBroadcastData>();
		if(MengApplication.getMMAccount() != null)
		{
			String userAccount = MengApplication.getMMAccount();
			String systemTag = "comment";
			String selection = COLUMN_USER_ACCOUNT + "=? and " + 
							   COLUMN_TARGET_ACCOUNT + " = ?";
			
			String[] selectionArgs = new String[]{userAccount, systemTag};
			Cursor c = db.query(TB_NAME, 
					null, 
					selection, 
					selectionArgs, 
					null, null, COLUMN_TIME + " desc");
			
			if(c != null){
				while(c.moveToNext()){
					
					byte[] protobuf = c.getBlob(c.getColumnIndex(COLUMN_DATA));
					try {
					MMServiceToGWBroadcastData res = MMServiceToGWBroadcastData.parseFrom(protobuf);
					msgs.add(res);
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
				}
				c.close();
			}
		}
		
		return msgs;
	}
	
	
	/**
	 * True if any row of any account has this id; -1 also matches every notice row.
	 */
	public boolean hasChatExists(int msgID){
		boolean result = false;
		String selection = COLUMN_ID + "=?";
		String[] selectionArgs = new String[]{msgID +""};
		Cursor c = db.query(TB_NAME, null, selection, selectionArgs, null, null, null);
		if(c != null){
			if(c.getCount() > 0){
				result = true;
			}

			c.close();
		}
		return result;
	}	
	
	/**
	 * Lists the newest message of each chat session. Rows come sorted by time descending, so the
	 * first row seen for a session is its newest. For example, s1@30, s2@20, s1@10 gives [s1@30,
	 * s2@20]. System rows are excluded in SQL and comment rows by their session key.
	 */
	public List<MMMsgForward> getMessages(){
		
		List<MMMsgForward> msgs = new ArrayList<MMMsgForward>();
		if(MengApplication.getMMAccount() != null)
		{
			String userAccount = MengApplication.getMMAccount();
			List<String> lastSessions = new ArrayList<String>();
			String selection = COLUMN_USER_ACCOUNT + "=? and " + 
							   COLUMN_TARGET_ACCOUNT + " <> 'system'";
			
			String[] selectionArgs = new String[]{userAccount};
			Cursor c = db.query(TB_NAME, 
					null, 
					selection, 
					selectionArgs, 
					null, null, COLUMN_TIME + " desc");
			
			if(c != null){
				// keep only the newest message of each session
				while(c.moveToNext()){
					String session = c.getString(c.getColumnIndex(COLUMN_SESSION));
					byte[] protobuf = c.getBlob(c.getColumnIndex(COLUMN_DATA));
					try {
						
						// comment notices share the table but are no conversation
						if(lastSessions.indexOf(session) == -1 && !session.equals(userAccount + "_comment")){
							// The session is recorded before parsing, so if its newest blob fails
							// to parse, that session is left out instead of falling back to an
							// older row.
							lastSessions.add(session);
							MMMsgForward msg = MMMsgForward.parseFrom(protobuf);
							msgs.add(msg);
						}
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
				}
					
				c.close();
			}
		}
		
		return msgs;
	}
	
	
	/**
	 * Pages start at 0 with 20 rows each, counted from the newest. Page 2 gives the limit "40,20",
	 * which covers rows 41 to 60. The cursor is read backwards, so the page comes out oldest
	 * first.
	 */
	public List<MMMsgForward> getMessages(String targetAccount, int page){

		int pageSize = 20;
		int pageOffset = page * pageSize;
		
		List<MMMsgForward> msgs = new ArrayList<MMMsgForward>();
		if(MengApplication.getMMAccount() != null)
		{
			String userAccount = MengApplication.getMMAccount();
			
			String selection = COLUMN_TARGET_ACCOUNT + "=? and " + 
							   COLUMN_USER_ACCOUNT + "=?";
			
			String[] selectionArgs = new String[]{targetAccount, userAccount};
			// SQLite "offset,count" limit form.
			String limit = pageOffset +"," + pageSize;
						
			Cursor c = db.query(TB_NAME, 
					null, 
					selection, 
					selectionArgs, 
					null, null, COLUMN_TIME + " desc", limit);
			
			if(c != null){
				// walk backwards so the page is returned oldest first
				if(c.moveToLast()){
					do{
						byte[] protobuf = c.getBlob(c.getColumnIndex(COLUMN_DATA));
						try {
							MMMsgForward msg = MMMsgForward.parseFrom(protobuf);
							msgs.add(msg);
						} catch (InvalidProtocolBufferException e) {
							e.printStackTrace();
						}
					}while(c.moveToPrevious());
				}
					
				c.close();
			}
		}
		
		return msgs;
	}

	/**
	 * Guarded by MengApplication.isUserEnable() rather than a null check on the account. Deletes
	 * only the current account's comment rows.
	 */
	public void clearCommentMessage()
	{		
		if(MengApplication.isUserEnable())
		{
			String selection = COLUMN_TARGET_ACCOUNT + "='comment' and " + COLUMN_USER_ACCOUNT + "=?";
			String[] selectionArgs = new String[]{MengApplication.getMMAccount()};
			
			db.delete(TB_NAME, selection, selectionArgs);
		}
	}
}
