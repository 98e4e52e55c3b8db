/*
 * Encodes a request for a comment list, identified by a comment list id with an optional listing
 * id, and decodes the reply into a CommentListRes. The comment list type codes go to the base
 * class.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_COMMENT_LIST_REQ;
import static com.evnoren.msg.MessageTypeList.MM_COMMENT_LIST_RES;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.CommentListReq;
import com.evnoren.msg.MMPBMsg.CommentListRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class CommentListGenerator extends BaseMessageGenerator {
	private String comment_list_id;
	private String listing_id;

	public CommentListGenerator(String comment_list_id, String listing_id) {
		super(MM_COMMENT_LIST_REQ, MM_COMMENT_LIST_RES);
		this.comment_list_id = comment_list_id;
		this.listing_id = listing_id;
	}

	@Override
	protected byte[] genMessageReq() {
		CommentListReq.Builder req = CommentListReq.newBuilder();
		req.setCommentListId(comment_list_id);
		// The listing id is added only when non-null, while the count is fixed at 20 on every
		// request.
		if (listing_id != null)
			req.setListingId(listing_id);
		req.setCount(20);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		CommentListRes res = null;
		try {
			res = CommentListRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
