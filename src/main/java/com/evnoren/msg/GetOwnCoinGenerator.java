/*
 * Sends an own-coin request that carries no fields and decodes the own-coin reply. The constructor
 * takes no arguments because nothing in the request varies.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetOwnCoinGenerator extends BaseMessageGenerator {

	public GetOwnCoinGenerator() {
		super(MessageTypeList.MM_GET_OWN_COIN_REQ,
				MessageTypeList.MM_GET_OWN_COIN_RES);
	}

	@Override
	protected byte[] genMessageReq() {
		MMPBMsg.MMGetOwnCoinReq.Builder req = MMPBMsg.MMGetOwnCoinReq
				.newBuilder();

		// Nothing is set on the builder, so every instance produces the same request bytes.
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMPBMsg.MMGetOwnCoinRes res = null;
		try {
			res = MMPBMsg.MMGetOwnCoinRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Null is returned when the bytes cannot be parsed.
		return res;
	}

}
