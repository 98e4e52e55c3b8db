/*
 * Searches users by keyword: an MMSearchUserReq is built from the stored keyword and the reply
 * bytes are parsed as MMSearchUserRes. The contact-search request and response types are
 * registered with the superclass.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class MMContactSearchGenerator extends BaseMessageGenerator {

    private String keyword;

    public MMContactSearchGenerator(String keyword) {
        super(MessageTypeList.MM_CONTACT_SEARCH_REQ, MessageTypeList.MM_CONTACT_SEARCH_RES);
        this.keyword = keyword;
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.MMSearchUserReq.Builder req = MMPBMsg.MMSearchUserReq.newBuilder();
        // A null keyword leaves the field unset instead of throwing, so the request can be sent
        // without one.
        if (keyword != null) {
            req.setKeyword(keyword);
        }
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        MMPBMsg.MMSearchUserRes res = null;
        try {
            res = MMPBMsg.MMSearchUserRes.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return res;
    }
}
