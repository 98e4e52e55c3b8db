/*
 * Builds a login request from an account, a password and an integer type, serializes it as
 * MMLoginReq, and decodes the server's bytes into MMLoginRes. The login request and response type
 * constants are handed to the superclass when the object is created.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class LoginGenerator extends BaseMessageGenerator {

    private String account;

    private String password;

    private int type;

    public LoginGenerator(String account, String password, int type) {
        super(MessageTypeList.MM_LOGIN_REQ, MessageTypeList.MM_LOGIN_RES);
        this.account = account;
        this.password = password;
        this.type = type;
    }

    @Override
    protected byte[] genMessageReq() {
        // All three fields are set without checks, so account and password must be non-null.
        MMPBMsg.MMLoginReq.Builder req = MMPBMsg.MMLoginReq.newBuilder();
        req.setAccount(account);
        req.setPasswd(password);
        req.setType(type);
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        MMPBMsg.MMLoginRes res = null;
        try {
            res = MMPBMsg.MMLoginRes.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return res;
    }
}
