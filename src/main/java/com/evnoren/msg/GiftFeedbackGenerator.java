/*
 * Builds and decodes the gift-feedback exchange: the constructor stores an action id and a
 * MultiData payload, genMessageReq wraps them in an MMAppreciateReq, and genMessageResp parses the
 * reply bytes as MMAppreciateRes. The superclass receives the request and response type constants
 * that pair the two messages.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GiftFeedbackGenerator extends BaseMessageGenerator {

    private String action_id;

    private MMPBMsg.MultiData data;

    public GiftFeedbackGenerator(String action_id, MMPBMsg.MultiData data) {
        super(MessageTypeList.MM_GIFT_FEEDBACK_REQ, MessageTypeList.MM_GIFT_FEEDBACK_RES);
        this.action_id = action_id;
        this.data = data;
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.MMAppreciateReq.Builder req = MMPBMsg.MMAppreciateReq.newBuilder();
        req.setActionId(this.action_id);
        // The payload is embedded as its serialized bytes rather than as a nested message, and
        // data must be non-null here.
        req.setMessage(this.data.toByteString());
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        MMPBMsg.MMAppreciateRes res = null;
        try {
            // On malformed bytes the stack trace is printed and null is returned instead of a
            // message.
            res = MMPBMsg.MMAppreciateRes.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        return res;
    }
}
