/*
 * Builds the serialized protobuf request for adding pictures to an existing album and parses the
 * reply, with the album update request and response type codes passed to the base class. The
 * constructor stores the album id, picture list and optional extra data. genMessageReq packs them
 * into an MMAlbumPublishReq, and genMessageResp decodes the reply bytes into an MMAlbumPublishRes.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_ALBUM_UPDATE_REQ;
import static com.evnoren.msg.MessageTypeList.MM_ALBUM_UPDATE_RES;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMAlbumPublishReq;
import com.evnoren.msg.MMPBMsg.MMAlbumPublishRes;
import com.evnoren.msg.MMPBMsg.MultiData;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;
import java.util.List;

public class AlbumAddGenerator extends BaseMessageGenerator {
	private String album_id;
	private List<String> pics;
	private MultiData data;

	public AlbumAddGenerator(String album_id, List<String> pics, MultiData data) {
		super(MM_ALBUM_UPDATE_REQ, MM_ALBUM_UPDATE_RES);
		this.album_id = album_id;
		this.pics = pics;
		this.data = data;
	}

	@Override
	protected byte[] genMessageReq() {
		MMAlbumPublishReq.Builder req = MMAlbumPublishReq.newBuilder();
		req.setAlbumId(album_id);
		req.addAllPics(pics);
		// The extra data is nested as its own serialized bytes and is left out of the message when
		// null.
		if (data != null) {
			req.setData(data.toByteString());
		}
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMAlbumPublishRes res = null;
		try {
			res = MMAlbumPublishRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// If the reply bytes fail to parse, the stack trace is printed and null is returned.
		return res;
	}

}
