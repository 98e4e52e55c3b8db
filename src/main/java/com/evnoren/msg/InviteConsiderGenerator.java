/*
 * Sends an MMBeginThinkingReq holding only the invite id and parses the reply bytes as
 * MMBeginThinkingRes, with the consider request and response type constants given to the
 * superclass at construction.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class InviteConsiderGenerator extends BaseMessageGenerator {

    private String invite_id;

    public InviteConsiderGenerator(String invite_id) {
        super(MessageTypeList.MM_INVITE_CONSIDER_REQ, MessageTypeList.MM_INVITE_CONSIDER_RES);
        this.invite_id = invite_id;
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.MMBeginThinkingReq.Builder req = MMPBMsg.MMBeginThinkingReq.newBuilder();
        // There is no null guard here, so invite_id must be set, because protobuf setters reject
        // null.
        req.setInviteId(invite_id);
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        MMPBMsg.MMBeginThinkingRes res = null;
        try {
            // Malformed replies yield null after the trace is printed.
            res = MMPBMsg.MMBeginThinkingRes.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return res;
    }

}
