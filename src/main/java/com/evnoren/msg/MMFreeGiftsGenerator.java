/*
 * Asks for the gift inventory with an empty MMGetGiftInventoryReq and parses the reply as
 * MMGetGiftInventoryRes, while the constructor pairs the get-my-gift request and response types in
 * the superclass.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class MMFreeGiftsGenerator extends BaseMessageGenerator {

    public MMFreeGiftsGenerator() {
        super(MessageTypeList.MM_GET_MY_GIFT_REQ, MessageTypeList.MM_GET_MY_GIFT_RES);
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.MMGetGiftInventoryReq.Builder req = MMPBMsg.MMGetGiftInventoryReq.newBuilder();
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        MMPBMsg.MMGetGiftInventoryRes res = null;
        try {
            // Unparseable bytes print a stack trace and make this method return null.
            res = MMPBMsg.MMGetGiftInventoryRes.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return res;
    }
}
