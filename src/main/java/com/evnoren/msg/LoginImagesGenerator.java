/*
 * Requests the login title images with a parameterless MMGetLoginTitleImageReq and parses the
 * reply as MMGetLoginTitleImageRes, using the login-images request and response types given to the
 * superclass.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class LoginImagesGenerator extends BaseMessageGenerator {

    public LoginImagesGenerator() {
        super(MessageTypeList.MM_GET_LOGIN_IMAGES_REQ, MessageTypeList.MM_GET_LOGIN_IMAGES_RES);
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.MMGetLoginTitleImageReq.Builder req = MMPBMsg.MMGetLoginTitleImageReq.newBuilder();
        // No fields are set, so the serialized request is a zero-length byte array.
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        MMPBMsg.MMGetLoginTitleImageRes res = null;
        try {
            res = MMPBMsg.MMGetLoginTitleImageRes.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return res;
    }

}
