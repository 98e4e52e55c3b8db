/*
 * Encodes a request for one account's album example list and decodes the reply into an
 * MMAlbumExampleListRes, with the type codes for both directions passed to the base class in the
 * constructor.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_GET_ALBUM_EXAMPLE_LIST_REQ;
import static com.evnoren.msg.MessageTypeList.MM_GET_ALBUM_EXAMPLE_LIST_RES;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMAlbumExampleListReq;
import com.evnoren.msg.MMPBMsg.MMAlbumExampleListRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class AlbumExampleGenerator extends BaseMessageGenerator {
	private String account;

	public AlbumExampleGenerator(String account){
		super(MM_GET_ALBUM_EXAMPLE_LIST_REQ, MM_GET_ALBUM_EXAMPLE_LIST_RES);
		this.account = account;
	}
	
	@Override
	protected byte[] genMessageReq() {
		MMAlbumExampleListReq.Builder req = MMAlbumExampleListReq.newBuilder();
		// The account is the only field the request carries.
		req.setMmAccount(account);
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMAlbumExampleListRes res = null;
		try {
			res = MMAlbumExampleListRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// A malformed reply yields null after the stack trace is printed, so callers see null
		// rather than an exception.
		return res;
	}

}
