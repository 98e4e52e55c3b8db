package com.evnoren.server;

import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MessageTypeList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's answers to the requests of one area of the app: messages, contacts, zones,
 * footprints, the waiting list. Also the notices other areas' requests cause (notice, step).
 */
public final class SocialArea {
	/** A footprint: what its owner did (HistoryListData types 1-10). */
	public static class Step {
		public long id;
		public String owner;
		public int type;
		public String actionId;
		public String param1;
		public int param3;
		public String param4;
		public int param5;
		public String image;
		public int time;
	}

	/** A private message, kept until its recipient acknowledges it. */
	public static class Message {
		public long id;
		public String to;
		public boolean delivered;
		public byte[] forward;
	}

	private SocialArea() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		server.on(MessageTypeList.MM_MSG_FORWARD, (session, data) -> {
			MMPBMsg.MMMsgForward in = MMPBMsg.MMMsgForward.parseFrom(data);
			store.existingUser(in.getToUser().getMmAccount());
			Message message = new Message();
			message.id = store.nextId();
			message.to = in.getToUser().getMmAccount();
			message.forward = in.toBuilder().setMsgId((int) message.id)
					.setFromUser(store.simpleUser(store.user(session.me()))).build().toByteArray();
			store.list("messages", Message.class).add(message);
			push(server, message);
			return MMPBMsg.MMMsgForwardReply.newBuilder().setMsgId((int) message.id).build();
		});
		server.on(MessageTypeList.MM_MSG_FORWARD_REPLY, (session, data) -> {
			int id = MMPBMsg.MMMsgForwardReply.parseFrom(data).getMsgId();
			for (Message message : store.list("messages", Message.class)) {
				if (message.id == id && message.to.equals(session.me())) {
					message.delivered = true;
				}
			}
			return null;
		});
		server.on(MessageTypeList.MM_CONTACT_LIST_REQ, (session, data) -> {
			int type = MMPBMsg.MMContactListReq.parseFrom(data).getType();
			Store.User me = store.existingUser(session.me());
			List<String> fans = store.followers(me.account);
			MMPBMsg.MMContactListRes.Builder res = MMPBMsg.MMContactListRes.newBuilder();
			for (Store.User user : store.users()) {
				boolean cite = me.following.contains(user.account);
				boolean fan = fans.contains(user.account);
				if (type == 0 ? cite && fan : type == 1 ? fan : cite) {
					res.addContacts(MMPBMsg.MMContact.newBuilder().setUser(store.simpleUser(user))
							.setSignature(Store.str(user.sign)));
				}
			}
			return res.build();
		});
		server.on(MessageTypeList.MM_CONTACT_SEARCH_REQ, (session, data) -> {
			String key = MMPBMsg.MMSearchUserReq.parseFrom(data).getKeyword().trim();
			Store.User me = store.existingUser(session.me());
			MMPBMsg.MMSearchUserRes.Builder res = MMPBMsg.MMSearchUserRes.newBuilder();
			for (Store.User user : store.users()) {
				if (!key.isEmpty() && user != me
						&& (Store.str(user.nickname).contains(key) || user.account.equals(key))) {
					res.addContacts(MMPBMsg.MMUserList.newBuilder().setUser(store.userInfo(user))
							.setIsFollow(me.following.contains(user.account)));
				}
			}
			return res.build();
		});
		server.on(MessageTypeList.MM_RECOMMEND_REQ, (session, data) -> {
			Store.User me = store.existingUser(session.me());
			List<Store.User> users = new ArrayList<>(store.users());
			users.removeIf(u -> u == me || me.following.contains(u.account));
			users.sort(Comparator.comparingInt((Store.User u) -> -u.charm));
			MMPBMsg.MMRecommandUsersRes.Builder res = MMPBMsg.MMRecommandUsersRes.newBuilder();
			for (Store.User user : users) {
				res.addUserRecommanded(store.simpleUser(user));
			}
			return res.build();
		});
		server.on(MessageTypeList.MM_ZONE_REQ, (session, data) -> {
			Store.User me = store.existingUser(session.me());
			Store.User user = store.existingUser(MMPBMsg.MMZoneReq.parseFrom(data).getMmAccount());
			MMPBMsg.MMZoneRes.Builder res = MMPBMsg.MMZoneRes.newBuilder().setUserInfo(userInfo(store, user))
					.setTotalAlbums(store.albumsOf(user.account).size()).setIsFollower(me.following.contains(user.account));
			List<Store.Entry> entries = store.list("entries", Store.Entry.class);
			for (Store.Entry entry : entries) {
				if (entry.owner.equals(user.account)) {
					Store.Party party = store.byId(store.list("parties", Store.Party.class), entry.partyId, p -> p.id);
					res.addParties(MMPBMsg.PartyListData.newBuilder().setActionId(String.valueOf(party.id))
							.setImage(store.image(entry.image)).setName(party.name).setTotalVotes(entry.votes)
							.setRanking(1 + (int) entries.stream()
									.filter(e -> e.partyId == entry.partyId && e.votes > entry.votes).count()));
				}
			}
			for (Store.Album album : store.albumsOf(user.account)) {
				MMPBMsg.AlubmListData.Builder item = MMPBMsg.AlubmListData.newBuilder()
						.setActionId(String.valueOf(album.id)).setAlbumName(Store.str(album.title))
						.setOwnerName(Store.str(user.nickname)).setTotalPhotos(album.photos.size())
						.setAlbumTotalLikes(album.likes.size()).setUpdatedTimestamp(album.time);
				if (!album.photos.isEmpty()) {
					item.setImage(store.image(album.photos.get(0).image));
				}
				res.addAlbums(item);
			}
			List<Store.Invite> thinking = thinking(store, user.account);
			res.setTotalThinkings(thinking.size());
			for (Store.Invite invite : thinking) {
				res.addInvitations(thinkingData(store, invite));
			}
			res.setTotalGiftTimes(giftsTo(store, user.account).size());
			for (Store.GiftSent g : contributions(store, user.account)) {
				res.addContributions(MMPBMsg.MMZoneRes.gift_info.newBuilder()
						.setFromUser(store.simpleUser(store.user(g.sender))).setGiftId(g.giftId).setQuantity(g.count));
			}
			List<MMPBMsg.HistoryListData> steps = steps(store, user.account, Long.MAX_VALUE);
			res.addAllHistory(steps.subList(0, Math.min(3, steps.size())));
			return res.build();
		});
		server.on(MessageTypeList.MM_MY_ZONE_REQ, (session, data) -> {
			Store.User me = store.existingUser(session.me());
			List<String> fans = store.followers(me.account);
			MMPBMsg.MMMyZoneRes.Builder res = MMPBMsg.MMMyZoneRes.newBuilder().setUserInfo(userInfo(store, me))
					.setTotalFriends((int) me.following.stream().filter(fans::contains).count())
					.setTotalToFollow(me.following.size()).setTotalDimonds(me.diamonds);
			res.setTotalGiftTimes(giftsTo(store, me.account).size());
			for (Store.GiftSent g : contributions(store, me.account)) {
				res.addContributions(MMPBMsg.MMMyZoneRes.gift_info.newBuilder()
						.setFromUser(store.simpleUser(store.user(g.sender))).setGiftId(g.giftId).setQuantity(g.count));
			}
			return res.build();
		});
		server.on(MessageTypeList.MM_CHANGE_SIGN_REQ, (session, data) -> {
			store.existingUser(session.me()).sign = MMPBMsg.MMChangeSignReq.parseFrom(data).getWords();
			return MMPBMsg.MMChangeSignRes.newBuilder().setErrorCode(0).build();
		});
		server.on(MessageTypeList.MM_CHANGE_NICKNAME_REQ, (session, data) -> {
			String nickname = MMPBMsg.MMChangeNickNameReq.parseFrom(data).getNickname().trim();
			Store.User me = store.existingUser(session.me());
			for (Store.User user : store.users()) {
				if (user != me && nickname.equals(user.nickname)) {
					return MMPBMsg.MMChangeNickNameRes.newBuilder().setErrorCode(1).build();
				}
			}
			if (nickname.isEmpty()) {
				throw new StandInServer.Failure(2, "昵称不能为空");
			}
			me.nickname = nickname;
			return MMPBMsg.MMChangeNickNameRes.newBuilder().setErrorCode(0).build();
		});
		server.on(MessageTypeList.MM_CHANGE_HEAD_REQ, (session, data) -> {
			store.existingUser(session.me()).header = MMPBMsg.MMChangeIconReq.parseFrom(data).getIconName();
			return MMPBMsg.MMChangeIconRes.getDefaultInstance();
		});
		server.on(MessageTypeList.MM_FOOT_PRINT_LIST_REQ, (session, data) -> {
			String listing = MMPBMsg.MMMyFootPrintReq.parseFrom(data).getListingId();
			List<MMPBMsg.HistoryListData> steps = steps(store, session.me(),
					listing.isEmpty() ? Long.MAX_VALUE : Long.parseLong(listing));
			return MMPBMsg.MMMyFootPrintRes.newBuilder().addAllStep(steps.subList(0, Math.min(10, steps.size()))).build();
		});
		server.on(MessageTypeList.MM_GET_WAITING_LIST_REQ, (session, data) -> {
			MMPBMsg.MMGetListReq req = MMPBMsg.MMGetListReq.parseFrom(data);
			session.me();
			MMPBMsg.MMGetListRes.Builder res = MMPBMsg.MMGetListRes.newBuilder();
			for (Store.Invite invite : thinking(store, req.getMmAccount())) {
				if (req.getListingId() == 0 || invite.id < req.getListingId()) {
					res.addListData(thinkingData(store, invite).build().toByteString());
				}
			}
			return res.build();
		});
	}

	/** Sends the account, when it logs in, every private message it has not acknowledged. */
	public static void deliver(StandInServer server, String account) {
		for (Message message : server.store.list("messages", Message.class)) {
			if (message.to.equals(account) && !message.delivered) {
				push(server, message);
			}
		}
	}

	/** Pushes a private message to its recipient, if online. */
	private static void push(StandInServer server, Message message) {
		try {
			server.push(message.to, MessageTypeList.MM_MSG_FORWARD, MMPBMsg.MMMsgForward.parseFrom(message.forward));
		} catch (com.google.protobuf.InvalidProtocolBufferException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Pushes a notice (a broadcast TcpTaskUtils stores and shows) to the account: actionId and
	 * param1 as SystemMessageAdapter reads them for the type (MM_FOLLOW: the follower's account and
	 * nickname); from, when given, goes in param4 and image in param5 (a comment notice's
	 * commenter and picture, its data in param2 as MultiData bytes read as param1).
	 */
	public static void notice(StandInServer server, String to, long type, String actionId, String param1,
			Store.User from, String image) {
		MMPBMsg.MMServiceToGWBroadcastData.Builder data = MMPBMsg.MMServiceToGWBroadcastData.newBuilder()
				.setActionId(Store.str(actionId)).setParam1(Store.str(param1));
		if (from != null) {
			data.setParam4(server.store.simpleUser(from).toByteString());
		}
		if (image != null) {
			data.setParam5(server.store.image(image));
		}
		server.push(to, type, data.build());
	}

	/** Pushes a comment notice: MM_COMMENT_REPLY when it answers someone, else MM_NEW_COMMENT. */
	public static void commentNotice(StandInServer server, String to, Store.Comment comment, String image) {
		notice(server, to, comment.to != null ? MessageTypeList.MM_COMMENT_REPLY : MessageTypeList.MM_NEW_COMMENT,
				comment.listId, Store.multiData(comment.data).toByteString().toStringUtf8(),
				server.store.user(comment.from), image);
	}

	/** A follow: MM_FOLLOW to the followed user, and a footprint (type 8) of the follower. */
	static void followed(StandInServer server, Store.User me, Store.User user) {
		notice(server, user.account, MessageTypeList.MM_FOLLOW, me.account, me.nickname, null, null);
		step(server.store, me.account, 8, user.account, user.nickname, user.header);
	}

	/** A comment: a notice to the replied-to user, else to the owner of the photo, invitation or party entry. */
	static void commented(StandInServer server, Store.Comment comment) {
		Store store = server.store;
		String owner = null;
		String image = null;
		for (Store.Album album : store.list("albums", Store.Album.class)) {
			for (Store.Photo photo : album.photos) {
				if (comment.listId.equals(String.valueOf(photo.id))) {
					owner = album.owner;
					image = photo.image;
				}
			}
		}
		for (Store.Invite invite : store.list("invites", Store.Invite.class)) {
			if (comment.listId.equals(String.valueOf(invite.id))) {
				owner = invite.to;
				image = invite.exampleImage;
			}
		}
		for (Store.Entry entry : store.list("entries", Store.Entry.class)) {
			if (comment.listId.equals(String.valueOf(entry.id))) {
				owner = entry.owner;
				image = entry.image;
			}
		}
		String to = comment.to != null ? comment.to : owner;
		if (to != null && !to.equals(comment.from)) {
			commentNotice(server, to, comment, image);
		}
	}

	/**
	 * A notice about an album or invitation as SystemMessageAdapter reads it: actionId the target,
	 * param1 its title, param2 and param8 the acting user's nickname and account, param3 1 for an
	 * invitation (the consider mode), param6 and param7 the gift and quantity.
	 */
	private static MMPBMsg.MMServiceToGWBroadcastData.Builder about(Store store, String target, Store.User by, int giftId,
			int count) {
		MMPBMsg.MMServiceToGWBroadcastData.Builder data = MMPBMsg.MMServiceToGWBroadcastData.newBuilder()
				.setActionId(target).setParam2(Store.str(by.nickname)).setParam8(by.account).setParam6(giftId)
				.setParam7(count);
		for (Store.Album album : store.list("albums", Store.Album.class)) {
			if (target.equals(String.valueOf(album.id))) {
				data.setParam1(Store.str(album.title)).setParam3(0);
			}
		}
		for (Store.Invite invite : store.list("invites", Store.Invite.class)) {
			if (target.equals(String.valueOf(invite.id))) {
				data.setParam1(Store.str(invite.name)).setParam3(1);
			}
		}
		return data;
	}

	/** A gift sent to an album or invitation: MM_NEW_GIFT to its receiver. */
	static void giftSent(StandInServer server, Store.GiftSent gift) {
		server.push(gift.receiver, MessageTypeList.MM_NEW_GIFT,
				about(server.store, gift.target, server.store.user(gift.sender), gift.giftId, gift.count).build());
	}

	/** A gift thanked: MM_GIFT_FEEDBACK to its sender, the reply in param4. */
	static void giftThanked(StandInServer server, Store.GiftSent gift) {
		server.push(gift.sender, MessageTypeList.MM_GIFT_FEEDBACK,
				about(server.store, gift.target, server.store.user(gift.receiver), gift.giftId, gift.count)
						.setParam4(Store.multiData(gift.reply).toByteString()).build());
	}

	/** A sent invitation (code 0, the last one): MM_NEW_INVITE to the invited user (TcpTaskUtils ignores MM_RECV_INVITE). */
	static void invited(StandInServer server, int code, List<Store.Invite> invites) {
		if (code != 0) {
			return;
		}
		Store.Invite invite = invites.get(invites.size() - 1);
		server.push(invite.to, MessageTypeList.MM_NEW_INVITE,
				about(server.store, String.valueOf(invite.id), server.store.user(invite.from), invite.giftId, invite.count)
						.build());
	}

	/**
	 * The invited user's answer to a group of invitations (status 1 consider, 2 accept, 3 reject):
	 * a notice to each inviter, the one of the largest gift as the titled one, and on accepting to
	 * those who expected it; an accept links the album, the others the invitation.
	 */
	static void answered(StandInServer server, List<Store.Invite> group, Store.Invite invite) throws StandInServer.Failure {
		Store store = server.store;
		Store.Invite titled = invite;
		for (Store.Invite i : group) {
			if (store.gift(i.giftId).price * i.count > store.gift(titled.giftId).price * titled.count) {
				titled = i;
			}
		}
		Map<String, Long> types = new LinkedHashMap<>();
		for (Store.Invite i : group) {
			for (String fan : invite.status == 2 ? i.expects : new ArrayList<String>()) {
				types.put(fan, MessageTypeList.MM_INVITE_ACCEPT_FOR_ALL);
			}
		}
		for (Store.Invite i : group) {
			types.put(i.from, invite.status == 3 ? MessageTypeList.MM_REJECT_INVITATION : invite.status == 1
					? MessageTypeList.MM_CONSIDER_INVITATION : MessageTypeList.MM_INVITE_ACCEPT_FOR_ALL);
		}
		if (invite.status != 3) {
			types.put(titled.from, invite.status == 1 ? MessageTypeList.MM_INVITE_CONSIDER_FOR_TITLED
					: MessageTypeList.MM_INVITE_ACCEPT_FOR_TITLED);
		}
		MMPBMsg.MMServiceToGWBroadcastData.Builder data = MMPBMsg.MMServiceToGWBroadcastData.newBuilder()
				.setActionId(String.valueOf(invite.status == 2 ? invite.albumId : invite.id))
				.setParam1(Store.str(invite.name)).setParam2(Store.str(store.user(invite.to).nickname))
				.setParam8(invite.to);
		if (invite.reply != null) {
			data.setParam4(Store.multiData(invite.reply).toByteString());
		}
		types.forEach((to, type) -> server.push(to, type, data.build()));
	}

	/** A party vote: MM_GAIN_VOTE to the entry's owner; once thanked, MM_VOTE_FEEDBACK to the voter. */
	static void voted(StandInServer server, Store.Entry entry, InviteArea.PartyVote vote) throws StandInServer.Failure {
		Store store = server.store;
		String title = store.byId(store.list("parties", Store.Party.class), entry.partyId, p -> p.id).name;
		MMPBMsg.MMServiceToGWBroadcastData.Builder data = MMPBMsg.MMServiceToGWBroadcastData.newBuilder()
				.setActionId(String.valueOf(entry.partyId));
		if (vote.reply == null) {
			server.push(entry.owner, MessageTypeList.MM_GAIN_VOTE, data.setParam4(MMPBMsg.MMServiceToGWBroadcastData.gain_vote
					.newBuilder().setPartyTitle(title).setSender(store.simpleUser(store.user(vote.voter)))
					.setVotes(vote.votes).build().toByteString()).build());
		} else {
			server.push(vote.voter, MessageTypeList.MM_VOTE_FEEDBACK, data.setParam4(MMPBMsg.MMServiceToGWBroadcastData
					.vote_feedback.newBuilder().setPartyTitle(title).setUser(store.simpleUser(store.user(entry.owner)))
					.setVotes(vote.votes).setFeedback(StandInServer.utf8(vote.reply.data)).build().toByteString()).build());
		}
	}

	/** Records a footprint of the owner (type as UserStepAdapter shows it: 8 a follow, 5 a gift ...). */
	public static void step(Store store, String owner, int type, String actionId, String param1, String image) {
		Step step = new Step();
		step.id = store.nextId();
		step.owner = owner;
		step.type = type;
		step.actionId = actionId;
		step.param1 = param1;
		step.image = image;
		step.time = Store.now();
		store.list("footprints", Step.class).add(step);
	}

	private static MMPBMsg.MMUserInfo userInfo(Store store, Store.User user) {
		return store.userInfo(user).toBuilder().setTotalAlbums(store.albumsOf(user.account).size())
				.setTotalParties((int) store.list("entries", Store.Entry.class).stream()
						.filter(e -> e.owner.equals(user.account)).count())
				.setTotalInvitations(thinking(store, user.account).size())
				.setTotalPending((int) store.list("invites", Store.Invite.class).stream()
						.filter(i -> i.from.equals(user.account) && i.status == 0).count())
				.build();
	}

	/** Invitations to the account under consideration, newest first. */
	private static List<Store.Invite> thinking(Store store, String account) {
		List<Store.Invite> list = new ArrayList<>();
		for (Store.Invite invite : store.list("invites", Store.Invite.class)) {
			if (invite.to.equals(account) && invite.status == 1) {
				list.add(invite);
			}
		}
		list.sort(Comparator.comparingLong((Store.Invite i) -> -i.id));
		return list;
	}

	private static MMPBMsg.ThinkingListData.Builder thinkingData(Store store, Store.Invite invite) {
		return MMPBMsg.ThinkingListData.newBuilder().setActionId(String.valueOf(invite.id))
				.setAlbumTitle(Store.str(invite.name)).setCreatedTimestamp(invite.time).setGiftId(invite.giftId)
				.setGiftQuantity(invite.count).setImage(store.image(invite.exampleImage))
				.setMessage(Store.str(invite.leaveWord)).setTitler(store.simpleUser(store.user(invite.from)));
	}

	private static List<Store.GiftSent> giftsTo(Store store, String account) {
		List<Store.GiftSent> list = new ArrayList<>();
		for (Store.GiftSent gift : store.list("giftsSent", Store.GiftSent.class)) {
			if (account.equals(gift.receiver)) {
				list.add(gift);
			}
		}
		return list;
	}

	/** The gifts to the account summed per sender: the sender, the first gift's id and the quantity of all. */
	private static java.util.Collection<Store.GiftSent> contributions(Store store, String account) {
		Map<String, Store.GiftSent> bySender = new LinkedHashMap<>();
		for (Store.GiftSent gift : giftsTo(store, account)) {
			Store.GiftSent sum = bySender.computeIfAbsent(gift.sender, s -> {
				Store.GiftSent first = new Store.GiftSent();
				first.sender = s;
				first.giftId = gift.giftId;
				return first;
			});
			sum.count += gift.count;
		}
		return bySender.values();
	}

	/** The owner's footprints below the listing id, newest first. */
	private static List<MMPBMsg.HistoryListData> steps(Store store, String owner, long below) {
		List<Step> list = new ArrayList<>(store.list("footprints", Step.class));
		list.removeIf(s -> !s.owner.equals(owner) || s.id >= below);
		list.sort(Comparator.comparingLong((Step s) -> -s.id));
		List<MMPBMsg.HistoryListData> steps = new ArrayList<>();
		for (Step s : list) {
			MMPBMsg.HistoryListData.Builder data = MMPBMsg.HistoryListData.newBuilder().setType(s.type)
					.setActionId(Store.str(s.actionId)).setParam1(Store.str(s.param1)).setParam3(s.param3)
					.setParam4(Store.str(s.param4)).setParam5(s.param5).setCreateTimestamp(s.time)
					.setListingId((int) s.id);
			if (s.image != null) {
				data.setImage(store.image(s.image));
			}
			steps.add(data.build());
		}
		return steps;
	}
}
