/*
 * Sends an action id and an optional listing id using the album all-gifts request message, under
 * the party vote-list type codes, and parses the reply as an album all-gifts response.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class GetSupportsGenerator extends BaseMessageGenerator {

    private String action_id;
    private String listing_id;

    public GetSupportsGenerator(String action_id, String listing_id) {
        super(MessageTypeList.MM_PARTY_VOTE_LIST_REQ, MessageTypeList.MM_PARTY_VOTE_LIST_RES);
        this.action_id = action_id;
        this.listing_id = listing_id;
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.MMAlbumAllGiftsReq.Builder req = MMPBMsg.MMAlbumAllGiftsReq.newBuilder();
        req.setActionId(action_id);
        // Without braces, the if guards only the setListingId call. A null value skips it because
        // protobuf setters reject null.
        if (listing_id != null)
            req.setListingId(listing_id);
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] data) {
        MMPBMsg.MMAlbumAllGiftsRes res = null;
        try {
            res = MMPBMsg.MMAlbumAllGiftsRes.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        // Null is returned if parseFrom failed.
        return res;
    }

}
