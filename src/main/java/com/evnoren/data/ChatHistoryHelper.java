/*
 * Stores forwarded chat messages in the chat_history_tb table of the database DataHelper opens,
 * and reads back every message exchanged between two accounts. A single shared instance holds one
 * writable database, opened when the instance is constructed. addChat flattens the sender,
 * recipient, time, type and payload of a message into columns. getChatHistories rebuilds messages
 * from those rows in create-time order. Avatar details are kept as one string, so a header read
 * back has that string as its URL, an empty image id and ratio 1.
 */
package com.evnoren.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.protobuf.ByteString;
import com.evnoren.msg.MMPBMsg;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryHelper {
	public static final String TB_NAME = "chat_history_tb";

	public static final String COLUMN_ID = "_id";

	public static final String COLUMN_FROM_ACCOUNT = "_from_account";
	public static final String COLUMN_FROM_NICKNAME = "_from_nickname";
	public static final String COLUMN_FROM_HEAD = "_from_head";

	public static final String COLUMN_TO_ACCOUNT = "_to_account";
	public static final String COLUMN_TO_NICKNAME = "_to_nickname";
	public static final String COLUMN_TO_HEAD = "_to_head";
	public static final String COLUMN_CREATE_TIME = "_create_time";

	public static final String COLUMN_TYPE = "_type";
	public static final String COLUMN_DATA = "_data";

	/**
	 * Run by DataHelper.onCreate. No column is declared a primary key or unique, so adding the
	 * same message id twice stores two rows; hasChatExists reports whether an id is already
	 * present.
	 */
	public static final String SQL = "CREATE TABLE IF NOT EXISTS " + TB_NAME + "("
			+ (COLUMN_ID + " INTEGER") + "," + (COLUMN_FROM_ACCOUNT + " VARCHAR")
			+ "," + (COLUMN_FROM_NICKNAME + " VARCHAR") + "," + (COLUMN_FROM_HEAD + " VARCHAR")
			+ "," + (COLUMN_TO_ACCOUNT + " VARCHAR") + "," + (COLUMN_TO_NICKNAME + " VARCHAR") + ","
			+ (COLUMN_TO_HEAD + " VARHCAR") + "," + (COLUMN_CREATE_TIME + " INTEGER") + ","
			+ (COLUMN_TYPE + " INTEGER") + "," + (COLUMN_DATA + " BLOB") + ")";

	private static ChatHistoryHelper instance;

	/**
	 * The instance is created lazily on the first call, and the context from that first call is
	 * the one kept.
	 */
	public static ChatHistoryHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ChatHistoryHelper(context);
		}

		return instance;
	}

	private DataHelper helper;
	private SQLiteDatabase db;

	public ChatHistoryHelper(Context context) {
		helper = DataHelper.getInstance(context);
		// The writable database is opened once here and reused by every query and insert.
		db = helper.getWritableDatabase();
	}

	public void addChat(MMPBMsg.MMMsgForward msg) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, msg.getMsgId());

		values.put(COLUMN_FROM_ACCOUNT, msg.getFromUser().getMmAccount());
		values.put(COLUMN_FROM_NICKNAME, msg.getFromUser().getNickname());
		if (msg.getFromUser().hasHeader()) {
			// The image URL and image id are joined into one string; with URL "u/" and id "7" the
			// column holds "u/7". A user without a header leaves the column null, and
			// getChatHistories then builds no header.
			values.put(COLUMN_FROM_HEAD, "" + msg.getFromUser().getHeader().getImageUrl()
					+ msg.getFromUser().getHeader().getImageId());
		}

		values.put(COLUMN_TO_ACCOUNT, msg.getToUser().getMmAccount());
		values.put(COLUMN_TO_NICKNAME, msg.getToUser().getNickname());
		if (msg.getToUser().hasHeader()) {
			values.put(COLUMN_TO_HEAD, "" + msg.getToUser().getHeader().getImageUrl()
					+ msg.getToUser().getHeader().getImageId());
		}

		values.put(COLUMN_CREATE_TIME, msg.getCreateTime());

		values.put(COLUMN_TYPE, msg.getType());
		// The payload is stored as raw protobuf bytes. An empty payload becomes an empty blob, not
		// NULL.
		values.put(COLUMN_DATA, msg.getData().toByteArray());

		db.insert(TB_NAME, null, values);
	}

	public boolean hasChatExists(int msgId) {
		boolean exists = false;

		String selection = COLUMN_ID + "=?";
		String[] selectionArgs = new String[] { msgId + "" };
		Cursor cursor = db.query(TB_NAME, null, selection, selectionArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				exists = true;
			}

			cursor.close();
		}

		return exists;
	}

	public List<MMPBMsg.MMMsgForward> getChatHistories(String meAccount, String otherAccount) {
		List<MMPBMsg.MMMsgForward> list = new ArrayList<MMPBMsg.MMMsgForward>();

		// Matches both directions of the conversation: with me "a" and other "b", rows from a to b
		// and from b to a are returned.
		String selection = "(" + COLUMN_FROM_ACCOUNT + "=? and " + COLUMN_TO_ACCOUNT + "=?)" + " or "
				+ "(" + COLUMN_FROM_ACCOUNT + "=? and " + COLUMN_TO_ACCOUNT + "=?)";

		String[] selectionArgs = new String[] { meAccount, otherAccount, otherAccount, meAccount };
		// With no direction given, SQLite sorts by create time in ascending order, oldest first.
		String orderBy = COLUMN_CREATE_TIME;

		Cursor cursor = db.query(TB_NAME, null, selection, selectionArgs, null, null, orderBy);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MMPBMsg.MMMsgForward.Builder msg = MMPBMsg.MMMsgForward.newBuilder();

				MMPBMsg.MMSimpleUserInfo.Builder from = MMPBMsg.MMSimpleUserInfo.newBuilder();
				from.setMmAccount(cursor.getString(cursor.getColumnIndex(COLUMN_FROM_ACCOUNT)));
				from.setNickname(cursor.getString(cursor.getColumnIndex(COLUMN_FROM_NICKNAME)));
				// A null column means no header was stored for this side.
				String head = cursor.getString(cursor.getColumnIndex(COLUMN_FROM_HEAD));
				if (head != null) {
					MMPBMsg.MMImageInfo.Builder fromImage = MMPBMsg.MMImageInfo.newBuilder();
					fromImage.setImageUrl(head);
					fromImage.setImageId("");
					fromImage.setImageRatio(1.00f);

					from.setHeader(fromImage);
				}
				msg.setFromUser(from);

				MMPBMsg.MMSimpleUserInfo.Builder to = MMPBMsg.MMSimpleUserInfo.newBuilder();
				to.setMmAccount(cursor.getString(cursor.getColumnIndex(COLUMN_TO_ACCOUNT)));
				to.setNickname(cursor.getString(cursor.getColumnIndex(COLUMN_TO_NICKNAME)));
				head = cursor.getString(cursor.getColumnIndex(COLUMN_TO_HEAD));
				if (head != null) {
					MMPBMsg.MMImageInfo.Builder toImage = MMPBMsg.MMImageInfo.newBuilder();
					toImage.setImageUrl(head);
					toImage.setImageId("");
					toImage.setImageRatio(1.00f);

					to.setHeader(toImage);
				}
				msg.setToUser(to);

				msg.setMsgId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
				msg.setCreateTime(cursor.getInt(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
				msg.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
				// A NULL payload leaves the message without data instead of failing in
				// ByteString.copyFrom.
				if (!cursor.isNull(cursor.getColumnIndex(COLUMN_DATA))) {
					msg.setData(ByteString.copyFrom(cursor.getBlob(cursor.getColumnIndex(COLUMN_DATA))));
				}

				list.add(msg.build());
			}

			cursor.close();
		}

		return list;
	}
}
