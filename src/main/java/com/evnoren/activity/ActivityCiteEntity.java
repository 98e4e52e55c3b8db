/*
 * Mutable record for one row of the cite list, filled field by field and read by
 * ActivityCiteAdapter. type selects which payload the adapter uses: images for 0, invite for 1 and
 * party for 2.
 */
package com.evnoren.activity;

import com.google.protobuf.ByteString;
import com.evnoren.msg.MMPBMsg;

import java.util.ArrayList;
import java.util.List;

public class ActivityCiteEntity {
	public String actionId;
	public String actionName;
	public String listingId;
	public int timestamp;
	public int type;
	
	public MMPBMsg.MMSimpleUserInfo user;
	public MMPBMsg.MMSimpleUserInfo titler;
	
	public List<MMPBMsg.MMImageInfo> images;
	
	public inviteInfo invite;
	public PartyInfo party;
	
	/**
	 * The nested classes are non-static, so they need an enclosing entity, and these factory
	 * methods supply it. createInvite starts with an empty items list.
	 */
	public void createInvite(){
		invite = new inviteInfo();
		invite.items = new ArrayList<inviteItem>();
	}
	
	public inviteItem createInviteItem(){
		return new inviteItem();
	}
	
	public void createParty(){
		party = new PartyInfo();
	}
	
	public class inviteInfo{
		public MMPBMsg.MMImageInfo example;
		public List<inviteItem> items;
	}
	
	public class inviteItem{
		public ByteString describe;
		public int timestamp;
	}
	
	public class PartyInfo{
		public ByteString describe;
		public MMPBMsg.MMImageInfo image;
		public int totalVotes;
		public int rank;
	}
}
