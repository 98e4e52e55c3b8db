/*
 * Encodes a comment add request and decodes the reply into an MMCommentRes, passing the comment
 * add type codes to the base class.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_COMMENT_ADD_REQ;
import static com.evnoren.msg.MessageTypeList.MM_COMMENT_ADD_RES;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMCommentReq;
import com.evnoren.msg.MMPBMsg.MMCommentRes;
import com.evnoren.msg.MMPBMsg.MultiData;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class CommentGenerator extends BaseMessageGenerator {
	private String action_id;
	private String to_user;
	private int mode;
	private MultiData data;

	/**
	 * Arguments arrive in the order action id, mode, data, target user, and the last one is stored
	 * as to_user.
	 */
	public CommentGenerator(String action_id, int mode, MultiData data,
			String toUser) {
		super(MM_COMMENT_ADD_REQ, MM_COMMENT_ADD_RES);
		this.action_id = action_id;
		this.to_user = toUser;
		this.mode = mode;
		this.data = data;
	}

	@Override
	protected byte[] genMessageReq() {
		MMCommentReq.Builder req = MMCommentReq.newBuilder();
		// The action id fills the comment list id field and the MultiData body is nested as its
		// serialized bytes. The target user is added only when non-null.
		req.setCommentListId(action_id);
		req.setCommentData(data.toByteString());
		if (to_user != null) {
			req.setToUser(to_user);
		}
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMCommentRes res = null;
		try {
			res = MMCommentRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}
}
