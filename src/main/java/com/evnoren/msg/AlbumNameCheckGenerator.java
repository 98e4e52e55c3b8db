/*
 * Encodes a check of an album title or example id for an account and decodes the reply into an
 * MMCheckAlbumTypeRes, with the name-check type codes passed to the base class.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_ALBUM_NAME_CHECK_REQ;
import static com.evnoren.msg.MessageTypeList.MM_ALBUM_NAME_CHECK_RES;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.MMPBMsg.MMCheckAlbumTypeReq;
import com.evnoren.msg.MMPBMsg.MMCheckAlbumTypeRes;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class AlbumNameCheckGenerator extends BaseMessageGenerator {
	private String mm_account, album_title;
	private int example_id;

	public AlbumNameCheckGenerator(String mm_account, int example_id,
			String album_title) {
		super(MM_ALBUM_NAME_CHECK_REQ, MM_ALBUM_NAME_CHECK_RES);
		this.mm_account = mm_account;
		this.example_id = example_id;
		this.album_title = album_title;
	}

	@Override
	protected byte[] genMessageReq() {
		MMCheckAlbumTypeReq.Builder req = MMCheckAlbumTypeReq.newBuilder();
		req.setMmAccount(mm_account);
		// The example id is sent only when positive, so 0 or a negative value leaves the field
		// unset. The title is likewise added only when non-null.
		if (example_id > 0) {
			req.setExampleId(example_id);
		}
		if (album_title != null) {
			req.setAlbumTitle(album_title);
		}
		return req.build().toByteArray();
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMCheckAlbumTypeRes res = null;
		try {
			res = MMCheckAlbumTypeRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// Returns null if the reply cannot be parsed.
		return res;
	}

}
