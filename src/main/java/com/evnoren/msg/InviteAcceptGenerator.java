/*
 * Accepts an invite by sending an MMAlbumPublishReq that carries the invite id, a list of picture
 * strings and an optional MultiData payload, then decodes the answer as MMAlbumPublishRes. The
 * constructor registers the invite-accept request and response types with the superclass.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;
import java.util.List;

public class InviteAcceptGenerator extends BaseMessageGenerator {
    private String invite_id;

    private List<String> pics;

    private MMPBMsg.MultiData data;

    public InviteAcceptGenerator(String invite_id, List<String> pics, MMPBMsg.MultiData data) {
        super(MessageTypeList.MM_INVITE_ACCEPT_REQ, MessageTypeList.MM_INVITE_ACCEPT_RES);
        this.invite_id = invite_id;
        this.pics = pics;
        this.data = data;
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.MMAlbumPublishReq.Builder req = MMPBMsg.MMAlbumPublishReq.newBuilder();
        req.setInviteId(invite_id);
        // Appends every entry of pics in list order, so the list must be non-null.
        req.addAllPics(pics);
        // data is optional: when it is null the data field is left unset rather than sent empty.
        if (data != null) {
            req.setData(data.toByteString());
        }
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        MMPBMsg.MMAlbumPublishRes res = null;
        try {
            res = MMPBMsg.MMAlbumPublishRes.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return res;
    }
}
