/*
 * Sends an MMCheckBeforeGiftReq with an optional action id and an optional type string, and parses
 * the reply as MMCheckBeforeGiftRes. The superclass receives the get-gifts request and response
 * type constants.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class MMGetGiftInfoGenerator extends BaseMessageGenerator {

    private String actionId;

    private String type;

    public MMGetGiftInfoGenerator(String actionId, String type) {
        super(MessageTypeList.MM_GET_GIFTS_REQ, MessageTypeList.MM_GET_GIFTS_RES);
        this.actionId = actionId;
        this.type = type;
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.MMCheckBeforeGiftReq.Builder req = MMPBMsg.MMCheckBeforeGiftReq.newBuilder();
        // Each field is set only when it is non-null, so either or both may be omitted, and with
        // both null the request serializes to zero bytes.
        if (actionId != null) {
            req.setActionId(actionId);
        }
        if (type != null) {
            req.setType(type);
        }
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        MMPBMsg.MMCheckBeforeGiftRes res = null;
        try {
            res = MMPBMsg.MMCheckBeforeGiftRes.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return res;
    }
}
