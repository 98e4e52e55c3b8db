/*
 * Answers a forwarded message by serializing an MMMsgForwardReply with its message id, and
 * produces no decoded response.
 */
package com.evnoren.msg;

import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class MessageReplyGenerator extends BaseMessageGenerator {

    private int msgId;

    public MessageReplyGenerator(int msgId) {
        // Unlike the other generators, the reply type is passed first and the forward type second.
        super(MessageTypeList.MM_MSG_FORWARD_REPLY, MessageTypeList.MM_MSG_FORWARD);
        this.msgId = msgId;
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.MMMsgForwardReply.Builder reply = MMPBMsg.MMMsgForwardReply.newBuilder();
        reply.setMsgId(msgId);
        return reply.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        return null;
    }

}
