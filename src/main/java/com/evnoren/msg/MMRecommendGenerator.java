/*
 * Requests recommended users with a field-less MMRecommandUsersReq and decodes the reply bytes
 * into MMRecommandUsersRes, with the recommend request and response types fixed in the
 * constructor.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class MMRecommendGenerator extends BaseMessageGenerator {

    public MMRecommendGenerator() {
        super(MessageTypeList.MM_RECOMMEND_REQ, MessageTypeList.MM_RECOMMEND_RES);
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.MMRecommandUsersReq.Builder req = MMPBMsg.MMRecommandUsersReq.newBuilder();
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        MMPBMsg.MMRecommandUsersRes res = null;
        try {
            // On a parse error the trace is printed and null comes back.
            res = MMPBMsg.MMRecommandUsersRes.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return res;
    }
}
