/*
 * Encodes the album create request and decodes the reply into an MMAlbumPublishRes, with the
 * create type codes passed to the base class. The request is built from an optional album id and
 * name, the picture list, optional extra data, an invite id and an example id. Unlike the other
 * generators, genMessageReq also writes the serialized bytes to a file named publis_req in the
 * application files directory before returning them.
 */
package com.evnoren.msg;

import static com.evnoren.msg.MessageTypeList.MM_ALBUM_CREATE_REQ;
import static com.evnoren.msg.MessageTypeList.MM_ALBUM_CREATE_RES;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.MengApplication;
import com.evnoren.msg.MMPBMsg.MMAlbumPublishReq;
import com.evnoren.msg.MMPBMsg.MMAlbumPublishRes;
import com.evnoren.msg.MMPBMsg.MultiData;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class AlbumPublishGenerator extends BaseMessageGenerator {
	private String album_id;
	private String album_name;
	private List<String> pics;
	private MultiData data;
	private String invite_id;
	private int example_id;

	public AlbumPublishGenerator(String album_id, String album_name,
			List<String> pics, MultiData data, String invite_id, int example_id) {
		super(MM_ALBUM_CREATE_REQ, MM_ALBUM_CREATE_RES);
		this.album_id = album_id;
		this.album_name = album_name;
		this.pics = pics;
		this.data = data;
		this.invite_id = invite_id;
		this.example_id = example_id;
	}

	@Override
	protected byte[] genMessageReq() {
		MMAlbumPublishReq.Builder req = MMAlbumPublishReq.newBuilder();
		if (album_id != null) {
			req.setAlbumId(album_id);
		}
		if (album_name != null) {
			// The name is encoded as UTF-8 bytes through ByteString rather than set as a string.
			req.setAlbumNameBytes(ByteString.copyFromUtf8(album_name));
		}
		req.addAllPics(pics);
		if (data != null) {
			req.setData(data.toByteString());
		}
		if (invite_id != null) {
			req.setInviteId(invite_id);
		}
		// Any nonzero example id is sent, negative ones included; 0 leaves the field unset.
		if (example_id != 0) {
			req.setExampleId(example_id);
		}

		byte[] req_data = req.build().toByteArray();
		// Dumps the serialized request to the app's private files
		FileOutputStream fos = null;
		try {
			// The stream is opened without append, so each call replaces the previous dump. The
			// directory comes from the static application context.
			fos = new FileOutputStream(new File(MengApplication.context.getFilesDir(), "publis_req"));
			fos.write(req_data);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Write and close failures are only printed, so the request bytes are returned whether
			// or not the dump succeeded.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return req_data;
	}

	@Override
	protected Serializable genMessageResp(byte[] data) {
		MMAlbumPublishRes res = null;
		try {
			res = MMAlbumPublishRes.parseFrom(data);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return res;
	}

}
