package com.evnoren.server;

import static com.evnoren.msg.MessageTypeList.*;

import com.evnoren.msg.MMPBMsg;
import com.evnoren.server.Store.Data;
import com.evnoren.server.Store.Entry;
import com.evnoren.server.Store.Example;
import com.evnoren.server.Store.GiftSent;
import com.evnoren.server.Store.Invite;
import com.evnoren.server.Store.Party;
import com.evnoren.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The server stand-in's answers for invitations (templates, custom themes, pending invites and their
 * answers, the public invite page) and parties (home and top 10, entries, rules, joining, votes,
 * supporters and thanks). An invite's own gift is a GiftSent whose target is the invite's id, as
 * are the gifts others send to it; a party entry's comment list id is its id.
 */
final class InviteArea {
	/** One vote on a party entry: voucher 30 a free vote, 31/32/33 paid 10/30/66 votes. */
	static class PartyVote {
		long id;
		long entryId;
		String voter;
		int voucher;
		int votes;
		int time;
		Data reply;
	}

	private static final int[][] VOUCHERS = { { 30, 1, 0 }, { 31, 10, 100 }, { 32, 30, 300 }, { 33, 66, 660 } };

	private InviteArea() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		server.on(MM_GET_ALBUM_EXAMPLE_LIST_REQ, (session, data) -> {
			MMPBMsg.MMAlbumExampleListRes.Builder res = MMPBMsg.MMAlbumExampleListRes.newBuilder();
			for (Example e : examples(store)) {
				res.addData(MMPBMsg.MMAlbumExample.newBuilder().setExampleId(e.id).setExampleName(e.name)
						.setExampleFile(e.file));
			}
			return res.build();
		});
		server.on(MM_ALBUM_NAME_CHECK_REQ, (session, data) -> {
			MMPBMsg.MMCheckAlbumTypeReq req = MMPBMsg.MMCheckAlbumTypeReq.parseFrom(data);
			String title = req.hasExampleId() ? example(store, req.getExampleId()).name : req.getAlbumTitle();
			return MMPBMsg.MMCheckAlbumTypeRes.newBuilder().setResult(!taken(store, req.getMmAccount(), title)).build();
		});
		server.on(MM_STANDARD_INVITE_REQ, (session, data) -> {
			MMPBMsg.MMStandardInviteReq req = MMPBMsg.MMStandardInviteReq.parseFrom(data);
			Example e = example(store, Integer.parseInt(req.getInviteTypeId()));
			int code = invite(store, session.me(), req.getMmAccount(), e.id, e.name, e.file, req.getGiftId(),
					req.getTotalGifts(), req.getLeaveWord());
			SocialArea.invited(server, code, invites(store));
			return MMPBMsg.MMStandardInviteRes.newBuilder().setErrorCode(code).build();
		});
		server.on(MM_CUSTOM_INVITE_REQ, (session, data) -> {
			MMPBMsg.MMCustomInviteReq req = MMPBMsg.MMCustomInviteReq.parseFrom(data);
			int code = invite(store, session.me(), req.getMmAccount(), 0, req.getInviteName(),
					req.getExampleImageName(), req.getGiftId(), req.getTotalGifts(), req.getLeaveWord());
			SocialArea.invited(server, code, invites(store));
			return MMPBMsg.MMCustomInviteRes.newBuilder().setErrorCode(code).build();
		});
		server.on(MM_GET_PENDING_LIST_REQ, (session, data) -> {
			MMPBMsg.MMGetListReq req = MMPBMsg.MMGetListReq.parseFrom(data);
			String account = req.hasMmAccount() ? req.getMmAccount() : session.me();
			MMPBMsg.MMGetListRes.Builder res = MMPBMsg.MMGetListRes.newBuilder();
			List<String> names = new ArrayList<>();
			for (Invite i : newest(invites(store))) {
				if (i.to.equals(account) && i.status == 0 && !names.contains(i.name)) {
					names.add(i.name);
					res.addListData(MMPBMsg.InviteListData.newBuilder().setActionId(String.valueOf(i.id))
							.setAlbumName(i.name).setCreatedTimestamp(i.time).setGiftId(i.giftId)
							.setGiftQuantity(i.count).setImage(store.image(i.exampleImage))
							.setInvitor(store.simpleUser(store.existingUser(i.from)))
							.setMessage(StandInServer.utf8(i.leaveWord)).build().toByteString());
				}
			}
			return res.build();
		});
		server.on(MM_PENDING_DETAIL_REQ, (session, data) -> {
			Invite invite = invite(store, MMPBMsg.PendingInviteDetailReq.parseFrom(data).getActionId());
			MMPBMsg.PendingInviteDetailRes.Builder res = MMPBMsg.PendingInviteDetailRes.newBuilder()
					.setInviteAlbumName(invite.name).setExample(store.image(invite.exampleImage));
			for (Invite i : group(store, invite, session.me())) {
				int worth = store.gift(i.giftId).price * i.count;
				res.addInvites(MMPBMsg.PendingInviteDetailRes.invite_info.newBuilder()
						.setFromUser(store.simpleUser(store.existingUser(i.from))).setCreateTimestamp(i.time)
						.setFromGiftId(i.giftId).setFromGiftTotal(i.count).setFromLeaveWord(Store.str(i.leaveWord))
						.setCharming(worth).setDiamonds(worth));
			}
			return res.build();
		});
		server.on(MM_INVITE_CONSIDER_REQ, (session, data) -> {
			Invite invite = invite(store, MMPBMsg.MMBeginThinkingReq.parseFrom(data).getInviteId());
			List<Invite> group = group(store, invite, session.me());
			answer(group, 1, null, 0);
			SocialArea.answered(server, group, invite);
			return MMPBMsg.MMBeginThinkingRes.newBuilder().setErrorCode(0).build();
		});
		server.on(MM_INVITE_REJECT_REQ, (session, data) -> {
			MMPBMsg.MMRejectReq req = MMPBMsg.MMRejectReq.parseFrom(data);
			Data message = req.hasMessage() ? Store.data(MMPBMsg.MultiData.parseFrom(req.getMessage())) : null;
			List<Invite> group = group(store, invite(store, req.getInviteId()), session.me());
			answer(group, 3, message, 0);
			SocialArea.answered(server, group, invite(store, req.getInviteId()));
			return MMPBMsg.MMRejectRes.newBuilder().setErrorCode(0).build();
		});
		server.on(MM_INVITE_ACCEPT_REQ, (session, data) -> {
			MMPBMsg.MMAlbumPublishReq req = MMPBMsg.MMAlbumPublishReq.parseFrom(data);
			Invite invite = invite(store, req.getInviteId());
			List<Invite> group = group(store, invite, session.me());
			if (invite.status == 2 || invite.status == 3 || req.getPicsCount() == 0) {
				throw new StandInServer.Failure(400, invite.status == 2 ? "已接受" : "无法接受");
			}
			Store.Album album = new Store.Album();
			album.id = store.nextId();
			album.owner = invite.to;
			album.title = invite.name;
			album.time = Store.now();
			album.inviteId = invite.id;
			album.desc = req.hasData() ? Store.data(MMPBMsg.MultiData.parseFrom(req.getData())) : null;
			for (String pic : req.getPicsList()) {
				Store.Photo photo = new Store.Photo();
				photo.id = store.nextId();
				photo.image = pic;
				photo.time = album.time;
				album.photos.add(photo);
			}
			store.list("albums", Store.Album.class).add(album);
			answer(group, 2, album.desc, album.id);
			SocialArea.answered(server, group, invite);
			return MMPBMsg.MMAlbumPublishRes.newBuilder().setErrorCode(0).setActionId(String.valueOf(album.id)).build();
		});
		server.on(MM_INVITE_DETAIL_REQ, (session, data) -> {
			Invite invite = invite(store, MMPBMsg.InviteDetailReq.parseFrom(data).getActionId());
			if (invite.status == 2) {
				return MMPBMsg.InviteDetailRes.newBuilder().setErrorCode(1).setRedirectId(String.valueOf(invite.albumId))
						.build();
			}
			GiftSent own = ownGift(store, invite);
			MMPBMsg.InviteDetailData.Builder detail = MMPBMsg.InviteDetailData.newBuilder()
					.setInviteAlbumName(invite.name).setAuthor(store.simpleUser(store.existingUser(invite.to)))
					.setOwner(store.simpleUser(store.existingUser(invite.from)))
					.setExample(store.image(invite.exampleImage)).setOwnerGiftId(invite.giftId)
					.setOwnerGiftTotal(invite.count).setHasSupport(invite.expects.contains(session.account))
					.setTotalExpecting(invite.expects.size());
			if (own.reply != null) {
				detail.setOwnerGiftFeedback(own.reply.data);
			}
			if (invite.reply != null) {
				detail.setPropagandasBytes(Store.multiData(invite.reply).toByteString());
			}
			for (GiftSent g : FeedArea.gifts(store, String.valueOf(invite.id))) {
				MMPBMsg.InviteDetailData.invite_info.Builder info = MMPBMsg.InviteDetailData.invite_info.newBuilder()
						.setActionId(String.valueOf(g.id)).setFromUser(store.simpleUser(store.existingUser(g.sender)))
						.setFromGiftId(g.giftId).setFromGiftTotal(g.count).setCreateTimestamp(g.time);
				if (g.message != null && g.message.type == 1) {
					info.setFromLeaveWord(g.message.data);
				}
				if (g.reply != null) {
					info.setReply(g.reply.data);
				}
				detail.addInvites(info);
			}
			// newest first: the preview holds the newest three, oldest of them first
			List<Store.Comment> comments = FeedArea.comments(store, String.valueOf(invite.id));
			MMPBMsg.CommentPreviewData.Builder preview = MMPBMsg.CommentPreviewData.newBuilder()
					.setCommentListId(String.valueOf(invite.id));
			for (int i = Math.min(3, comments.size()) - 1; i >= 0; i--) {
				preview.addComments(FeedArea.commentInfo(store, comments.get(i)));
			}
			detail.setTotalComments(comments.size()).setComments(preview);
			return MMPBMsg.InviteDetailRes.newBuilder().setErrorCode(0).setData(detail).build();
		});
		server.on(MM_THINKING_EXPECT_REQ, (session, data) -> {
			Invite invite = invite(store, MMPBMsg.MMExpectReq.parseFrom(data).getActionId());
			if (invite.expects.contains(session.me())) {
				throw new StandInServer.Failure(409, "已经想看了");
			}
			invite.expects.add(session.me());
			return MMPBMsg.MMExpectRes.newBuilder().setErrorCode(0).build();
		});
		server.on(MM_PARTY_MAIN_REQ, (session, data) -> {
			MMPBMsg.MMPartyReq req = MMPBMsg.MMPartyReq.parseFrom(data);
			Party party = store.byId(store.list("parties", Party.class), req.getPartyId(), p -> p.id);
			List<Entry> ranked = ranked(store, party.id);
			MMPBMsg.MMPartyRes.Builder res = MMPBMsg.MMPartyRes.newBuilder().setPartyName(party.name)
					.setStatus(party.status).setAttendedTotal(ranked.size()).setPoster(store.image(party.poster))
					.setHasAttended(false);
			for (int i = 0; i < ranked.size(); i++) {
				Entry e = ranked.get(i);
				if (e.owner.equals(session.me())) {
					res.setHasAttended(true).setMyImage(store.image(e.image));
				}
				if (req.hasMmAcount() && e.owner.equals(req.getMmAcount())) {
					res.setCurrentItem(attended(store, session, e, i + 1));
				}
				if (i < 10) {
					res.addInfos(attended(store, session, e, i + 1));
				}
			}
			return res.build();
		});
		StandInServer.Handler entries = (session, data) -> {
			MMPBMsg.MMPartyAllReq req = MMPBMsg.MMPartyAllReq.parseFrom(data);
			List<Entry> ranked = ranked(store, Long.parseLong(req.getActionId()));
			int from = req.hasListingId() ? Integer.parseInt(req.getListingId()) : 0;
			MMPBMsg.MMPartyAllRes.Builder res = MMPBMsg.MMPartyAllRes.newBuilder();
			for (int i = from; i < Math.min(ranked.size(), from + 20); i++) {
				res.addInfos(attended(store, session, ranked.get(i), i + 1));
			}
			return res.build();
		};
		server.on(MM_PARTY_ALL_ITEMS_REQ, entries);
		server.on(MM_PARTY_TOP10_REQ, (session, data) -> {
			MMPBMsg.MMPartyAllRes all = (MMPBMsg.MMPartyAllRes) entries.handle(session, data);
			return MMPBMsg.MMPartyAllRes.newBuilder().addAllInfos(all.getInfosList().subList(0,
					Math.min(10, all.getInfosCount()))).build();
		});
		server.on(MM_PARTY_INFO_REQ, (session, data) -> {
			Party p = store.byId(store.list("parties", Party.class),
					Long.parseLong(MMPBMsg.MMPartyInfoReq.parseFrom(data).getActionId()), x -> x.id);
			return MMPBMsg.MMPartyInfoRes.newBuilder().setPartyName(p.name).setDesc(Store.str(p.desc))
					.setStartTimestamp(p.start).setEndTimestamp(p.end).setRule(Store.str(p.rule))
					.setPrize(Store.str(p.prize)).build();
		});
		server.on(MM_PARTY_LIST_REQ, (session, data) -> {
			MMPBMsg.MMGetListReq req = MMPBMsg.MMGetListReq.parseFrom(data);
			MMPBMsg.MMGetListRes.Builder res = MMPBMsg.MMGetListRes.newBuilder();
			for (Party p : store.list("parties", Party.class)) {
				List<Entry> ranked = ranked(store, p.id);
				for (int i = 0; i < ranked.size(); i++) {
					if (ranked.get(i).owner.equals(req.getMmAccount())) {
						res.addListData(MMPBMsg.PartyListData.newBuilder().setActionId(String.valueOf(p.id))
								.setImage(store.image(ranked.get(i).image)).setName(p.name).setRanking(i + 1)
								.setTotalVotes(ranked.get(i).votes).build().toByteString());
					}
				}
			}
			return res.build();
		});
		server.on(MM_PARTY_JOIN_REQ, (session, data) -> {
			MMPBMsg.MMAttendPartyReq req = MMPBMsg.MMAttendPartyReq.parseFrom(data);
			Party party = store.byId(store.list("parties", Party.class), Long.parseLong(req.getPartyId()), p -> p.id);
			for (Entry e : ranked(store, party.id)) {
				if (e.owner.equals(session.me())) {
					throw new StandInServer.Failure(409, "你已经参加了这个活动");
				}
			}
			if (party.status != 1) {
				throw new StandInServer.Failure(410, "活动已结束");
			}
			Entry entry = new Entry();
			entry.id = store.nextId();
			entry.partyId = party.id;
			entry.owner = session.me();
			entry.image = req.getPic();
			entry.desc = req.hasDesc() ? Store.data(MMPBMsg.MultiData.parseFrom(req.getDesc())) : null;
			entry.time = Store.now();
			store.list("entries", Entry.class).add(entry);
			return MMPBMsg.MMAttendPartyRes.newBuilder().setErrorCode(0).build();
		});
		server.on(MM_PARTY_VOTE_REQ, (session, data) -> {
			MMPBMsg.MMVotesReq req = MMPBMsg.MMVotesReq.parseFrom(data);
			Entry entry = store.byId(store.list("entries", Entry.class), Long.parseLong(req.getItemId()), e -> e.id);
			if (store.byId(store.list("parties", Party.class), entry.partyId, p -> p.id).status != 1) {
				throw new StandInServer.Failure(410, "活动已结束");
			}
			User me = store.existingUser(session.me());
			int[] voucher = store.byId(java.util.Arrays.asList(VOUCHERS), req.getVoteVoucherId(), v -> v[0]);
			int free = me.inventory.getOrDefault(30, 0);
			if (voucher[0] == 30 ? free < 1 : me.coins < voucher[2]) {
				return MMPBMsg.MMVotesRes.newBuilder().setErrorCode(1).build();
			}
			if (voucher[0] == 30) {
				me.inventory.put(30, free - 1);
			}
			me.coins -= voucher[2];
			PartyVote vote = new PartyVote();
			vote.id = store.nextId();
			vote.entryId = entry.id;
			vote.voter = me.account;
			vote.voucher = voucher[0];
			vote.votes = voucher[1];
			vote.time = Store.now();
			votes(store).add(vote);
			entry.votes += vote.votes;
			entry.voters.merge(me.account, vote.votes, Integer::sum);
			SocialArea.voted(server, entry, vote);
			return MMPBMsg.MMVotesRes.newBuilder().setErrorCode(0).build();
		});
		server.on(MM_PARTY_VOTE_LIST_REQ, (session, data) -> {
			MMPBMsg.MMAlbumAllGiftsReq req = MMPBMsg.MMAlbumAllGiftsReq.parseFrom(data);
			long entryId = Long.parseLong(req.getActionId());
			long before = req.hasListingId() ? Long.parseLong(req.getListingId()) : Long.MAX_VALUE;
			MMPBMsg.MMAlbumAllGiftsRes.Builder res = MMPBMsg.MMAlbumAllGiftsRes.newBuilder();
			List<PartyVote> votes = new ArrayList<>(votes(store));
			votes.sort(Comparator.comparingLong((PartyVote v) -> v.id).reversed());
			for (PartyVote v : votes) {
				if (v.entryId == entryId && v.id < before && res.getGiftCount() < 20) {
					MMPBMsg.MMDetailGiftInfo.Builder info = MMPBMsg.MMDetailGiftInfo.newBuilder()
							.setListingId(String.valueOf(v.id)).setSender(store.simpleUser(store.existingUser(v.voter)))
							.setGiftId(v.voucher).setQuantity(v.votes).setActionId(String.valueOf(v.id))
							.setCreatedTimestamp(v.time);
					if (v.reply != null) {
						info.setReplyContent(v.reply.data);
					}
					res.addGift(info);
				}
			}
			return res.build();
		});
		server.on(MM_PARTY_VOTE_REPLY_REQ, (session, data) -> {
			MMPBMsg.MMAppreciateReq req = MMPBMsg.MMAppreciateReq.parseFrom(data);
			PartyVote vote = store.byId(votes(store), Long.parseLong(req.getActionId()), v -> v.id);
			Entry entry = store.byId(store.list("entries", Entry.class), vote.entryId, e -> e.id);
			if (!entry.owner.equals(session.me())) {
				throw new StandInServer.Failure(403, "只能感谢自己的支持者");
			}
			vote.reply = Store.data(MMPBMsg.MultiData.parseFrom(req.getMessage()));
			entry.thanks.put(vote.voter, vote.reply);
			SocialArea.voted(server, entry, vote);
			return MMPBMsg.MMAppreciateRes.newBuilder().setErrorCode(0).build();
		});
	}

	static List<Example> examples(Store store) {
		return store.list("examples", Example.class);
	}

	static Example example(Store store, int id) throws StandInServer.Failure {
		return store.byId(examples(store), id, e -> e.id);
	}

	static List<Invite> invites(Store store) {
		return store.list("invites", Invite.class);
	}

	static Invite invite(Store store, String id) throws StandInServer.Failure {
		return store.byId(invites(store), Long.parseLong(id), i -> i.id);
	}

	static List<PartyVote> votes(Store store) {
		return store.list("partyVotes", PartyVote.class);
	}

	static List<Invite> newest(List<Invite> invites) {
		List<Invite> sorted = new ArrayList<>(invites);
		sorted.sort(Comparator.comparingInt((Invite i) -> i.time).reversed());
		return sorted;
	}

	/** A title is taken for an account by one of its albums or an invite to it not rejected. */
	static boolean taken(Store store, String account, String title) {
		for (Store.Album a : store.albumsOf(account)) {
			if (a.title.equals(title)) {
				return true;
			}
		}
		for (Invite i : invites(store)) {
			if (i.to.equals(account) && i.name.equals(title) && i.status != 3) {
				return true;
			}
		}
		return false;
	}

	/** Sends an invite with its gift, paid from the sender's coins or free stock; 1 for a taken name. */
	static int invite(Store store, String from, String to, int exampleId, String name, String image, int giftId,
			int count, String leaveWord) throws StandInServer.Failure {
		User sender = store.existingUser(from);
		store.existingUser(to);
		if (count <= 0) {
			throw new StandInServer.Failure(400, "礼物数量不能为0");
		}
		int cost = store.gift(giftId).price * count;
		int free = sender.inventory.getOrDefault(giftId, 0);
		if (cost == 0 ? free < count : sender.coins < cost) {
			throw new StandInServer.Failure(402, cost == 0 ? "免费礼物不足" : "金币不足");
		}
		if (taken(store, to, name)) {
			return 1;
		}
		if (cost == 0) {
			sender.inventory.put(giftId, free - count);
		}
		sender.coins -= cost;
		Invite invite = new Invite();
		invite.id = store.nextId();
		invite.from = from;
		invite.to = to;
		invite.exampleId = exampleId;
		invite.name = name;
		invite.exampleImage = image;
		invite.giftId = giftId;
		invite.count = count;
		invite.leaveWord = leaveWord;
		invite.time = Store.now();
		invites(store).add(invite);
		ownGift(store, invite);
		return 0;
	}

	/** The invite's own gift as a gift sent to it, made when first needed. */
	static GiftSent ownGift(Store store, Invite invite) {
		List<GiftSent> sent = store.list("giftsSent", GiftSent.class);
		for (GiftSent g : sent) {
			if (String.valueOf(invite.id).equals(g.target) && g.sender.equals(invite.from) && g.time == invite.time) {
				return g;
			}
		}
		GiftSent g = new GiftSent();
		g.id = store.nextId();
		g.sender = invite.from;
		g.receiver = invite.to;
		g.target = String.valueOf(invite.id);
		g.giftId = invite.giftId;
		g.count = invite.count;
		g.message = new Data();
		g.message.type = 1;
		g.message.data = Store.str(invite.leaveWord);
		g.time = invite.time;
		sent.add(g);
		return g;
	}

	/** The invitee's open invites of the same theme as this one, for the invitee only. */
	static List<Invite> group(Store store, Invite invite, String me) throws StandInServer.Failure {
		if (!invite.to.equals(me)) {
			throw new StandInServer.Failure(403, "这不是给你的邀请");
		}
		List<Invite> group = new ArrayList<>();
		for (Invite i : newest(invites(store))) {
			if (i.to.equals(me) && i.name.equals(invite.name) && (i.status == 0 || i == invite && i.status == 1)) {
				group.add(i);
			}
		}
		return group;
	}

	static void answer(List<Invite> group, int status, Data reply, long albumId) {
		for (Invite i : group) {
			i.status = status;
			i.reply = reply;
			i.albumId = albumId;
		}
	}

	/** A party's entries by votes, then by who joined first. */
	static List<Entry> ranked(Store store, long partyId) {
		List<Entry> ranked = new ArrayList<>();
		for (Entry e : store.list("entries", Entry.class)) {
			if (e.partyId == partyId) {
				ranked.add(e);
			}
		}
		ranked.sort(Comparator.comparingInt((Entry e) -> -e.votes).thenComparingInt(e -> e.time));
		return ranked;
	}

	static MMPBMsg.AttendedInfo attended(Store store, StandInServer.Session session, Entry e, int rank)
			throws StandInServer.Failure {
		User owner = store.existingUser(e.owner);
		User me = session.account == null ? null : store.user(session.account);
		MMPBMsg.AttendedInfo.Builder info = MMPBMsg.AttendedInfo.newBuilder().setListingId(String.valueOf(rank))
				.setOwner(store.simpleUser(owner)).setRank(rank).setInfo(store.image(e.image))
				.setPartyDetailId(String.valueOf(e.id)).setCommentListId(String.valueOf(e.id))
				.setTotalVotes(e.votes).setTotalComments(FeedArea.comments(store, String.valueOf(e.id)).size())
				.setIsFollow(me != null && me.following.contains(e.owner));
		if (e.desc != null) {
			info.setDesc(Store.multiData(e.desc).toByteString());
		}
		return info.build();
	}
}
