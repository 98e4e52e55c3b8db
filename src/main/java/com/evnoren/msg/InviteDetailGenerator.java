/*
 * Requests details for one action id through an InviteDetailReq and decodes the reply into
 * InviteDetailRes, registering the invite-detail request and response types with the superclass.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class InviteDetailGenerator extends BaseMessageGenerator {
    private String action_id;

    public InviteDetailGenerator(String action_id) {
        super(MessageTypeList.MM_INVITE_DETAIL_REQ, MessageTypeList.MM_INVITE_DETAIL_RES);
        this.action_id = action_id;
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.InviteDetailReq.Builder req = MMPBMsg.InviteDetailReq.newBuilder();
        // action_id is required, since it is set without a null check.
        req.setActionId(action_id);
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        MMPBMsg.InviteDetailRes res = null;
        try {
            // If parsing fails, the trace is printed and null is returned.
            res = MMPBMsg.InviteDetailRes.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return res;
    }
}
