/*
 * Requests one page of an account's album list, or the caller's own list when type is 1, and
 * decodes the generic list reply.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetAlbumListGenerator extends BaseMessageGenerator {
	private String mm_account;
	private int listing_id;
	public GetAlbumListGenerator(String mm_account,int listing_id,int type){
		super(MessageTypeList.MM_GET_ALBUM_LIST_REQ,MessageTypeList.MM_GET_ALBUM_LIST_RES);
		// type 1 requests the current user's own album list
		if(type == 1){
			setType_req(MessageTypeList.MM_GET_MY_ALBUM_LIST_REQ);
			setType_resp(MessageTypeList.MM_GET_MY_ALBUM_LIST_RES);
		}
		this.mm_account = mm_account;
		this.listing_id = listing_id;
	}
	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMGetListReq.Builder req = MMPBMsg.MMGetListReq.newBuilder();
		// The page size is fixed at 20 entries per request.
		req.setCount(20);
		req.setMmAccount(mm_account);
		// A listing_id of 0 leaves the field unset; for example, new GetAlbumListGenerator("a", 0,
		// 0) sends only count, account and type.
		if(listing_id != 0){
			req.setListingId(listing_id);
		}
		// The request type is always 0; the constructor's type argument only picks the type codes.
		req.setType(0);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMPBMsg.MMGetListRes res = null;
		try {
			res = MMPBMsg.MMGetListRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}
	

}
