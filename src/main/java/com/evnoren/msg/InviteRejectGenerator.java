/*
 * Rejects an invite by sending an MMRejectReq with the invite id and an optional MultiData
 * message, then parses the reply as MMRejectRes. The constructor passes the reject request and
 * response type constants to the superclass.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class InviteRejectGenerator extends BaseMessageGenerator {

    private String invite_id;

    private MMPBMsg.MultiData message;

    public InviteRejectGenerator(String invite_id, MMPBMsg.MultiData message) {
        super(MessageTypeList.MM_INVITE_REJECT_REQ, MessageTypeList.MM_INVITE_REJECT_RES);
        this.invite_id = invite_id;
        this.message = message;
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.MMRejectReq.Builder req = MMPBMsg.MMRejectReq.newBuilder();
        req.setInviteId(invite_id);
        // A null message leaves the field unset, so a rejection can be sent with the id alone.
        if (message != null) {
            req.setMessage(message.toByteString());
        }
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        MMPBMsg.MMRejectRes res = null;
        try {
            res = MMPBMsg.MMRejectRes.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return res;
    }
}
