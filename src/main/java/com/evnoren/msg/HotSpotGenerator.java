/*
 * Sends an MMHotspotReq for one listing id and parses the reply bytes into MMHotspotRes, with the
 * hotspot request and response type constants passed to the superclass at construction.
 */
package com.evnoren.msg;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evnoren.msg.utils.BaseMessageGenerator;

import java.io.Serializable;

public class HotSpotGenerator extends BaseMessageGenerator {
    private int list_id;

    public HotSpotGenerator(int list_id) {
        super(MessageTypeList.MM_HOTSPOT_REQ, MessageTypeList.MM_HOTSPOT_RES);
        this.list_id = list_id;
    }

    @Override
    protected byte[] genMessageReq() {
        MMPBMsg.MMHotspotReq.Builder req = MMPBMsg.MMHotspotReq.newBuilder();
        // The count is fixed at 20; only the listing id comes from the caller.
        req.setCount(20);
        req.setListingId(list_id);
        return req.build().toByteArray();
    }

    @Override
    protected Serializable genMessageResp(byte[] response) {
        MMPBMsg.MMHotspotRes res = null;
        try {
            // A parse failure prints the trace and leaves null to be returned.
            res = MMPBMsg.MMHotspotRes.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return res;
    }

}
