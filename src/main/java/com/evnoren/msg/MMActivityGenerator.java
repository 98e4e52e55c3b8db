/*
 * Fetches an activity feed by sending an MMActivityFeedReq, optionally tied to a listing id, and
 * decodes the reply into MMActivityFeedRes. The activity request and response types are passed to
 * the superclass.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class MMActivityGenerator extends BaseMessageGenerator {

    private String listing_id;

    public MMActivityGenerator(String listing_id) {
        super(MessageTypeList.MM_ACTIVITY_REQ, MessageTypeList.MM_ACTIVITY_RES);
        this.listing_id = listing_id;
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.MMActivityFeedReq.Builder req = MMPBMsg.MMActivityFeedReq.newBuilder();
        // With a null listing_id the field is left unset, and the request goes out with no listing
        // id.
        if (listing_id != null) {
            req.setListingId(listing_id);
        }
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        MMPBMsg.MMActivityFeedRes res = null;
        try {
            res = MMPBMsg.MMActivityFeedRes.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return res;
    }
}
