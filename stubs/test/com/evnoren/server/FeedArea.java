/*
 * Registers handlers on a StandInServer that answer feed, album, follow, like, comment, report and
 * gift requests: each parses the request bytes, reads or changes the shared Store's lists and
 * builds a reply, or throws StandInServer.Failure, as the photo lookup does when no album holds
 * the id. New albums, photos, comments and gifts take ids from s.nextId(), and most lists page
 * with the listing id as an exclusive upper id bound, Long.MAX_VALUE when absent; the two home
 * feeds instead read it as a count of items to skip. An album's titler is the sender of its gift
 * with the highest price times count. New follows, comments, gifts and thanks are passed on to
 * SocialArea.
 */
package com.evnoren.server;

import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MessageTypeList;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's answers to the requests of one area of the app: the home feeds, albums,
 * publishing, likes and follows, comments, reports, gifts and coins. A photo's comment list id is
 * the photo's id; feeds and lists page by id, newest first.
 */
final class FeedArea {
	/** A report of a photo. */
	static class Report {
		String actionId;
		String from;
		String message;
	}

	private FeedArea() {
	}

	static void register(StandInServer server) {
		Store s = server.store;
		server.on(MessageTypeList.MM_NEW_HOTSPOT_REQ, (session, data) -> {
			MMPBMsg.MMNewHotspotReq req = MMPBMsg.MMNewHotspotReq.parseFrom(data);
			int from = req.getListingId();
			MMPBMsg.MMNewHotspotRes.Builder res = MMPBMsg.MMNewHotspotRes.newBuilder();
			for (Object item : feed(s, from)) {
				MMPBMsg.MMNewHotspotRes.element.Builder e = MMPBMsg.MMNewHotspotRes.element.newBuilder();
				if (item instanceof Store.Album) {
					Store.Album album = (Store.Album) item;
					Store.Photo cover = cover(album);
					e.setType(0).setActionId(album.id + "").setListingId(++from).setItemId((int) cover.id)
							.setAlbumTitle(album.title).setAlbumItems(album.photos.size())
							.setImageInfo(s.image(cover.image)).setDesc(Store.multiData(album.desc).toByteString())
							.setTotalComments(comments(s, cover.id + "").size()).setTotalLikes(cover.likes.size())
							.setIsLike(cover.likes.contains(session.account)).setCommentListId(cover.id + "");
					fill(s, session, e::setUser, e::setIsFollow, album.owner);
					Store.User titler = titler(s, album.id + "");
					if (titler != null) {
						e.setTitler(s.simpleUser(titler));
					}
				} else {
					Store.Entry entry = (Store.Entry) item;
					e.setType(2).setActionId(entry.partyId + "").setListingId(++from).setItemId((int) entry.id)
							.setAlbumTitle(party(s, entry.partyId).name).setAlbumItems(1)
							.setImageInfo(s.image(entry.image)).setDesc(Store.multiData(entry.desc).toByteString());
					fill(s, session, e::setUser, e::setIsFollow, entry.owner);
				}
				res.addWaterfall(e);
			}
			if (!req.hasListingId()) {
				for (Store.Party party : s.list("parties", Store.Party.class)) {
					if (party.status == 1) {
						res.setPartyTop(MMPBMsg.MMHotspotRes.party_top_element.newBuilder().setActionId(party.id + "")
								.addImageInfo(s.image(party.poster)));
						break;
					}
				}
			}
			// the app keeps loading more while answers carry recommended users (it shows the first page's)
			if (!req.hasListingId() || !feed(s, req.getListingId() + 20).isEmpty()) {
				for (Store.User user : s.users()) {
					if (res.getUserCount() < 10 && !user.account.equals(session.account)) {
						res.addUser(MMPBMsg.MMContact.newBuilder().setUser(s.simpleUser(user)).setSignature(Store.str(user.sign)));
					}
				}
			}
			return res.build();
		});
		server.on(MessageTypeList.MM_NEW_ACTIVITIES_REQ, (session, data) -> {
			MMPBMsg.MMNewActivitiesReq req = MMPBMsg.MMNewActivitiesReq.parseFrom(data);
			int from = req.hasListingId() ? Integer.parseInt(req.getListingId()) : 0;
			MMPBMsg.MMNewActivitiesRes.Builder res = MMPBMsg.MMNewActivitiesRes.newBuilder();
			for (Object item : feed(s, from)) {
				MMPBMsg.MMNewActivitiesRes.element.Builder e = MMPBMsg.MMNewActivitiesRes.element.newBuilder();
				if (item instanceof Store.Album) {
					Store.Album album = (Store.Album) item;
					Store.Photo cover = cover(album);
					MMPBMsg.MMNewActivitiesRes.album.Builder a = MMPBMsg.MMNewActivitiesRes.album.newBuilder()
							.setAlbumTitle(album.title).setAlbumItems(album.photos.size())
							.setImageInfo(s.image(cover.image)).setDesc(Store.multiData(album.desc).toByteString())
							.setItemId((int) cover.id).setCommentListId(cover.id + "")
							.setTotalComments(comments(s, cover.id + "").size()).setTotalLikes(cover.likes.size())
							.setIsLike(cover.likes.contains(session.account));
					fill(s, session, a::setUser, a::setIsFollow, album.owner);
					Store.User titler = titler(s, album.id + "");
					if (titler != null) {
						a.setTitler(s.simpleUser(titler));
					}
					e.setType(0).setActionId(album.id + "").setListingId(++from + "").setContent(a.build().toByteString());
				} else {
					Store.Entry entry = (Store.Entry) item;
					MMPBMsg.MMNewActivitiesRes.party.Builder p = MMPBMsg.MMNewActivitiesRes.party.newBuilder()
							.setPartyTitle(party(s, entry.partyId).name).setImageInfo(s.image(entry.image))
							.setDesc(Store.multiData(entry.desc).toByteString()).setItemId((int) entry.id)
							.setCommentListId(entry.id + "").setTotalComments(comments(s, entry.id + "").size());
					fill(s, session, p::setUser, p::setIsFollow, entry.owner);
					e.setType(2).setActionId(entry.partyId + "").setListingId(++from + "").setContent(p.build().toByteString());
				}
				res.addWaterfall(e);
			}
			return res.build();
		});
		server.on(MessageTypeList.MM_ACTIVITY_REQ, (session, data) -> {
			MMPBMsg.MMActivityFeedReq req = MMPBMsg.MMActivityFeedReq.parseFrom(data);
			long from = req.hasListingId() ? Long.parseLong(req.getListingId()) : Long.MAX_VALUE;
			Store.User me = s.existingUser(session.me());
			MMPBMsg.MMActivityFeedRes.Builder res = MMPBMsg.MMActivityFeedRes.newBuilder();
			for (Store.Album album : albums(s, from)) {
				if (!me.following.contains(album.owner) || res.getDataCount() == 20) {
					continue;
				}
				MMPBMsg.MMActivityFeed.MMImagesInfo.Builder images = MMPBMsg.MMActivityFeed.MMImagesInfo.newBuilder()
						.setCreatedTimestamp(album.time).setDescribe(album.desc == null ? "" : album.desc.data);
				for (int i = album.photos.size() - 1; i >= 0 && images.getImagesCount() < 6; i--) {
					images.addImages(s.image(album.photos.get(i).image));
				}
				MMPBMsg.MMActivityFeed.Builder feed = MMPBMsg.MMActivityFeed.newBuilder().setActionId(album.id + "")
						.setType(0).setListingId(album.id + "").setUser(s.simpleUser(s.existingUser(album.owner)))
						.setActionName(album.title);
				Store.User titler = titler(s, album.id + "");
				if (titler != null) {
					feed.addFeeds(feedData(1, MMPBMsg.MMActivityFeed.MMAlbumTopInfo.newBuilder()
							.setTitler(s.simpleUser(titler)).build().toByteString()));
				}
				res.addData(feed.addFeeds(feedData(2, images.build().toByteString())));
			}
			return res.build();
		});
		server.on(MessageTypeList.MM_ADD_FOLLOW_REQ, (session, data) -> {
			Store.User me = s.existingUser(session.me());
			Store.User user = s.existingUser(MMPBMsg.MMFollowReq.parseFrom(data).getMmAccount());
			if (!me.following.contains(user.account) && user != me) {
				me.following.add(user.account);
				SocialArea.followed(server, me, user);
			}
			return MMPBMsg.MMFollowRes.newBuilder().setErrorCode(0).build();
		});
		server.on(MessageTypeList.MM_DELETE_FOLLOW_REQ, (session, data) -> {
			s.existingUser(session.me()).following.remove(MMPBMsg.MMFollowReq.parseFrom(data).getMmAccount());
			return MMPBMsg.MMFollowRes.newBuilder().setErrorCode(0).build();
		});
		server.on(MessageTypeList.MM_LIKE_ADD_REQ, (session, data) -> {
			List<String> likes = photo(s, MMPBMsg.MMLikeReq.parseFrom(data).getActionId()).likes;
			if (!likes.contains(session.me())) {
				likes.add(session.me());
			}
			return MMPBMsg.MMLikeRes.newBuilder().setErrorCode(0).build();
		});
		server.on(MessageTypeList.MM_LIKE_DELETE_REQ, (session, data) -> {
			photo(s, MMPBMsg.MMLikeReq.parseFrom(data).getActionId()).likes.remove(session.me());
			return MMPBMsg.MMLikeRes.newBuilder().setErrorCode(0).build();
		});
		server.on(MessageTypeList.MM_ALBUM_REQ, (session, data) -> {
			MMPBMsg.MMAlbumReq req = MMPBMsg.MMAlbumReq.parseFrom(data);
			Store.Album album = album(s, req.getActionId());
			long from = req.hasListingId() ? Long.parseLong(req.getListingId()) : Long.MAX_VALUE;
			Store.User owner = s.existingUser(album.owner);
			MMPBMsg.MMAlbumRes.Builder res = MMPBMsg.MMAlbumRes.newBuilder().setAlbumTitle(album.title)
					.setOwnerInfo(s.userInfo(owner));
			Store.User titler = titler(s, album.id + "");
			if (titler != null) {
				res.setTitler(s.simpleUser(titler));
			}
			if (!album.wishes.isEmpty()) {
				res.setOwnerLeaveWords(Store.multiData(album.wishes.get(album.wishes.size() - 1)).toByteString());
			}
			List<Object> elements = new ArrayList<>(album.photos);
			for (Store.GiftSent gift : gifts(s, album.id + "")) {
				MMPBMsg.MMAlbumRes.present_reply.Builder reply = MMPBMsg.MMAlbumRes.present_reply.newBuilder()
						.setFromUser(s.existingUser(gift.sender).nickname).setPresentId(gift.giftId).setPresentTotal(gift.count);
				if (gift.reply != null) {
					reply.setReplyWords(gift.reply.data);
				}
				res.addReplys(reply);
				elements.add(gift);
			}
			elements.sort(Comparator.comparingLong(FeedArea::idOf).reversed());
			for (Object item : elements) {
				if (idOf(item) >= from || res.getElementsCount() == req.getCount()) {
					continue;
				}
				MMPBMsg.MMAlbumRes.album_element.Builder e = MMPBMsg.MMAlbumRes.album_element.newBuilder()
						.setListingId((int) idOf(item));
				if (item instanceof Store.Photo) {
					Store.Photo photo = (Store.Photo) item;
					List<Store.Comment> comments = comments(s, photo.id + "");
					MMPBMsg.CommentPreviewData.Builder preview = MMPBMsg.CommentPreviewData.newBuilder()
							.setCommentListId(photo.id + "");
					for (int i = 0; i < comments.size() && i < req.getReplyCount(); i++) {
						preview.addComments(commentInfo(s, comments.get(i)));
					}
					e.setType(0).setEncodedData(MMPBMsg.MMAlbumRes.album_item_info.newBuilder().setActionId(photo.id + "")
							.setImage(s.image(photo.image)).setDesc(Store.multiData(photo.desc).toByteString())
							.setCreateTimestamp(photo.time).setIsLike(photo.likes.contains(session.account))
							.setTotalLikes(photo.likes.size()).setTotalComments(comments.size()).setComment(preview)
							.build().toByteString());
				} else {
					Store.GiftSent gift = (Store.GiftSent) item;
					MMPBMsg.MMAlbumRes.album_present_info.Builder present = MMPBMsg.MMAlbumRes.album_present_info.newBuilder()
							.setFromUser(s.simpleUser(s.existingUser(gift.sender))).setPresentId(gift.giftId)
							.setPresentTotal(gift.count).setLeaveWords(gift.message == null ? "" : gift.message.data);
					if (gift.reply != null) {
						present.setReplyData(Store.multiData(gift.reply).toByteString());
					}
					e.setType(1).setEncodedData(present.build().toByteString());
				}
				res.addElements(e);
			}
			return res.build();
		});
		server.on(MessageTypeList.MM_ALBUM_CREATE_REQ, (session, data) -> {
			MMPBMsg.MMAlbumPublishReq req = MMPBMsg.MMAlbumPublishReq.parseFrom(data);
			if (req.getPicsCount() == 0 || req.getAlbumName().isEmpty()) {
				return MMPBMsg.MMAlbumPublishRes.newBuilder().setErrorCode(400)
						.setMsg(req.getPicsCount() == 0 ? "至少需要上传一张图片" : "写真名不能为空").build();
			}
			Store.Album album = new Store.Album();
			album.id = s.nextId();
			album.owner = session.me();
			album.title = req.getAlbumName();
			album.desc = req.hasData() ? Store.data(MMPBMsg.MultiData.parseFrom(req.getData())) : null;
			s.list("albums", Store.Album.class).add(album);
			return addPhotos(s, album, req);
		});
		server.on(MessageTypeList.MM_ALBUM_UPDATE_REQ, (session, data) -> {
			MMPBMsg.MMAlbumPublishReq req = MMPBMsg.MMAlbumPublishReq.parseFrom(data);
			Store.Album album = album(s, req.getAlbumId());
			if (!album.owner.equals(session.me())) {
				return MMPBMsg.MMAlbumPublishRes.newBuilder().setErrorCode(403).setMsg("不是你的写真").build();
			}
			return addPhotos(s, album, req);
		});
		server.on(MessageTypeList.MM_COMMENT_LIST_REQ, (session, data) -> {
			MMPBMsg.CommentListReq req = MMPBMsg.CommentListReq.parseFrom(data);
			long from = req.hasListingId() ? Long.parseLong(req.getListingId()) : Long.MAX_VALUE;
			MMPBMsg.CommentListRes.Builder res = MMPBMsg.CommentListRes.newBuilder();
			for (Store.Album album : s.list("albums", Store.Album.class)) {
				for (Store.Photo photo : album.photos) {
					if (req.getCommentListId().equals(photo.id + "")) {
						res.setAlbumTitle(album.title);
					}
				}
			}
			for (Store.Comment comment : comments(s, req.getCommentListId())) {
				if (comment.id < from && res.getCommentsCount() < req.getCount()) {
					res.addComments(commentInfo(s, comment));
				}
			}
			return res.build();
		});
		server.on(MessageTypeList.MM_COMMENT_ADD_REQ, (session, data) -> {
			MMPBMsg.MMCommentReq req = MMPBMsg.MMCommentReq.parseFrom(data);
			Store.Comment comment = new Store.Comment();
			comment.id = s.nextId();
			comment.listId = req.getCommentListId();
			comment.from = session.me();
			comment.to = req.hasToUser() ? s.existingUser(req.getToUser()).account : null;
			comment.data = Store.data(MMPBMsg.MultiData.parseFrom(req.getCommentData()));
			comment.time = Store.now();
			s.list("comments", Store.Comment.class).add(comment);
			SocialArea.commented(server, comment);
			return MMPBMsg.MMCommentRes.getDefaultInstance();
		});
		server.on(MessageTypeList.MM_REPORT_REQ, (session, data) -> {
			MMPBMsg.MMReportReq req = MMPBMsg.MMReportReq.parseFrom(data);
			Report report = new Report();
			report.actionId = photo(s, req.getActionId()).id + "";
			report.from = session.me();
			report.message = req.getMessage();
			s.list("reports", Report.class).add(report);
			return MMPBMsg.MMReportRes.newBuilder().setErrorCode(0).build();
		});
		StandInServer.Handler albumList = (session, data) -> {
			MMPBMsg.MMGetListReq req = MMPBMsg.MMGetListReq.parseFrom(data);
			long from = req.hasListingId() ? req.getListingId() : Long.MAX_VALUE;
			MMPBMsg.MMGetListRes.Builder res = MMPBMsg.MMGetListRes.newBuilder();
			for (Store.Album album : albums(s, from)) {
				if (!album.owner.equals(req.getMmAccount()) || res.getListDataCount() == req.getCount()) {
					continue;
				}
				int comments = 0, likes = 0, charm = 0;
				for (Store.Photo photo : album.photos) {
					comments += comments(s, photo.id + "").size();
					likes += photo.likes.size();
				}
				for (Store.GiftSent gift : gifts(s, album.id + "")) {
					charm += s.gift(gift.giftId).price * gift.count;
				}
				Store.User titler = titler(s, album.id + "");
				Store.Photo cover = cover(album);
				res.addListData(MMPBMsg.AlubmListData.newBuilder().setActionId(album.id + "").setAlbumName(album.title)
						.setAlbumTotalComments(comments).setAlbumTotalLikes(likes).setTotalComments(comments)
						.setDesc(Store.multiData(album.desc).toByteString().toStringUtf8())
						.setImage(s.image(cover.image)).setListingId(album.id + "")
						.setOwnerName(titler == null ? "" : titler.nickname).setTotalCharming(charm).setTotalDiamonds(charm)
						.setTotalPhotos(album.photos.size()).setUpdatedTimestamp(album.time).build().toByteString());
			}
			return res.build();
		};
		server.on(MessageTypeList.MM_GET_ALBUM_LIST_REQ, albumList);
		server.on(MessageTypeList.MM_GET_MY_ALBUM_LIST_REQ, albumList);
		server.on(MessageTypeList.MM_FANS_RANK_REQ, (session, data) -> {
			String account = s.existingUser(MMPBMsg.MMFansListReq.parseFrom(data).getMmAccount()).account;
			Map<String, Integer> given = new HashMap<>();
			for (Store.GiftSent gift : s.list("giftsSent", Store.GiftSent.class)) {
				if (account.equals(gift.receiver)) {
					given.merge(gift.sender, s.gift(gift.giftId).price * gift.count, Integer::sum);
				}
			}
			MMPBMsg.MMFansListRes.Builder res = MMPBMsg.MMFansListRes.newBuilder();
			given.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
					.forEach(fan -> res.addFan(MMPBMsg.MMFansListRes.fan_info.newBuilder()
							.setUser(s.simpleUser(s.user(fan.getKey()))).setCharming(fan.getValue())));
			return res.build();
		});
		server.on(MessageTypeList.MM_SINGLE_PHOTO_PAGE_REQ, (session, data) -> {
			String id = MMPBMsg.MMSinglePhotoPageReq.parseFrom(data).getActionId();
			Store.Photo photo = photo(s, id);
			for (Store.Album album : s.list("albums", Store.Album.class)) {
				if (album.photos.contains(photo)) {
					MMPBMsg.MMSinglePhotoPageRes.Builder res = MMPBMsg.MMSinglePhotoPageRes.newBuilder()
							.setAlbumName(album.title).setAlbumId(album.id + "")
							.setUser(s.simpleUser(s.existingUser(album.owner))).setImage(s.image(photo.image))
							.setTotalPhotos(album.photos.size());
					if (photo.desc != null) {
						res.setDescBytes(Store.multiData(photo.desc).toByteString());
					}
					return res.build();
				}
			}
			throw new StandInServer.Failure(404, "不存在");
		});
		server.on(MessageTypeList.MM_ALBUM_WISH_REQ, (session, data) -> {
			MMPBMsg.MMWishReq req = MMPBMsg.MMWishReq.parseFrom(data);
			Store.Album album = album(s, req.getActionId());
			if (!album.owner.equals(session.me())) {
				throw new StandInServer.Failure(403, "不是你的写真");
			}
			album.wishes.add(Store.data(MMPBMsg.MultiData.parseFrom(req.getMessage())));
			return MMPBMsg.MMWishRes.getDefaultInstance();
		});
		server.on(MessageTypeList.MM_GET_OWN_COIN_REQ, (session, data) -> MMPBMsg.MMGetOwnCoinRes.newBuilder()
				.setCoins(s.existingUser(session.me()).coins).build());
		server.on(MessageTypeList.MM_GET_GIFTS_REQ, (session, data) -> {
			MMPBMsg.MMCheckBeforeGiftReq req = MMPBMsg.MMCheckBeforeGiftReq.parseFrom(data);
			Store.User me = s.existingUser(session.me());
			MMPBMsg.MMCheckBeforeGiftRes.Builder res = MMPBMsg.MMCheckBeforeGiftRes.newBuilder().setCoins(me.coins);
			me.inventory.forEach((id, count) -> res.addInventory(MMPBMsg.MMCheckBeforeGiftRes.gift_info.newBuilder()
					.setGiftId(id).setQuantity(count)));
			Store.GiftSent top = req.hasActionId() ? topGift(s, req.getActionId()) : null;
			if (top != null) {
				res.setTitle(MMPBMsg.MMCheckBeforeGiftRes.title_info.newBuilder().setGiftId(top.giftId)
						.setNickname(s.existingUser(top.sender).nickname).setQuantity(top.count));
			}
			return res.build();
		});
		StandInServer.Handler sendGift = (session, data) -> {
			MMPBMsg.MMGiftsReq req = MMPBMsg.MMGiftsReq.parseFrom(data);
			Store.User me = s.existingUser(session.me());
			Store.Gift gift = s.gift(req.getGiftId());
			int cost = gift.price * req.getTotalGifts();
			int free = me.inventory.getOrDefault(gift.id, 0);
			if (req.getTotalGifts() <= 0 || (gift.price == 0 ? free < req.getTotalGifts() : cost > me.coins)) {
				return MMPBMsg.MMGiftsRes.newBuilder().setErrorCode(1).build();
			}
			Store.GiftSent sent = new Store.GiftSent();
			sent.id = s.nextId();
			sent.sender = me.account;
			sent.receiver = receiver(s, req.getActionId());
			sent.target = req.getActionId();
			sent.giftId = gift.id;
			sent.count = req.getTotalGifts();
			sent.message = new Store.Data();
			sent.message.type = 1;
			sent.message.data = req.getLeaveWords();
			sent.time = Store.now();
			if (gift.price == 0) {
				me.inventory.put(gift.id, free - sent.count);
			}
			me.coins -= cost;
			me.treasure += cost;
			s.existingUser(sent.receiver).charm += cost;
			s.list("giftsSent", Store.GiftSent.class).add(sent);
			SocialArea.giftSent(server, sent);
			return MMPBMsg.MMGiftsRes.newBuilder().setErrorCode(0).build();
		};
		server.on(MessageTypeList.MM_SEND_GIFT_REQ, sendGift);
		server.on(MessageTypeList.MM_ALBUM_SEND_GIFT_REQ, sendGift);
		server.on(MessageTypeList.MM_ALBUM_GIFT_LIST_REQ, (session, data) -> {
			MMPBMsg.MMAlbumAllGiftsReq req = MMPBMsg.MMAlbumAllGiftsReq.parseFrom(data);
			long from = req.hasListingId() ? Long.parseLong(req.getListingId()) : Long.MAX_VALUE;
			MMPBMsg.MMAlbumAllGiftsRes.Builder res = MMPBMsg.MMAlbumAllGiftsRes.newBuilder();
			List<Store.GiftSent> gifts = gifts(s, req.getActionId());
			gifts.sort(Comparator.comparingLong((Store.GiftSent g) -> g.id).reversed());
			for (Store.GiftSent gift : gifts) {
				if (gift.id < from && res.getGiftCount() < 20) {
					res.addGift(detail(s, gift));
				}
			}
			return res.build();
		});
		server.on(MessageTypeList.MM_GIFT_FEEDBACK_REQ, (session, data) -> {
			MMPBMsg.MMAppreciateReq req = MMPBMsg.MMAppreciateReq.parseFrom(data);
			Store.GiftSent gift = s.byId(s.list("giftsSent", Store.GiftSent.class), Long.parseLong(req.getActionId()), g -> g.id);
			if (!session.me().equals(gift.receiver)) {
				return MMPBMsg.MMAppreciateRes.newBuilder().setErrorCode(403).build();
			}
			gift.reply = Store.data(MMPBMsg.MultiData.parseFrom(req.getMessage()));
			SocialArea.giftThanked(server, gift);
			return MMPBMsg.MMAppreciateRes.newBuilder().setErrorCode(0).build();
		});
	}

	/** One gift sent, as the gift manager and the invitation detail list it. */
	static MMPBMsg.MMDetailGiftInfo detail(Store s, Store.GiftSent gift) throws StandInServer.Failure {
		return MMPBMsg.MMDetailGiftInfo.newBuilder().setListingId(gift.id + "").setActionId(gift.id + "")
				.setSender(s.simpleUser(s.existingUser(gift.sender))).setGiftId(gift.giftId).setQuantity(gift.count)
				.setGiftDescribe(gift.message == null ? "" : gift.message.data)
				.setReplyContent(gift.reply == null ? "" : gift.reply.data).setCreatedTimestamp(gift.time)
				.setUpdatedTimestamp(gift.reply == null ? 0 : gift.time).build();
	}

	private static MMPBMsg.MMAlbumPublishRes addPhotos(Store s, Store.Album album, MMPBMsg.MMAlbumPublishReq req)
			throws java.io.IOException {
		for (String pic : req.getPicsList()) {
			Store.Photo photo = new Store.Photo();
			photo.id = s.nextId();
			photo.image = pic;
			photo.time = Store.now();
			photo.desc = req.hasData() ? Store.data(MMPBMsg.MultiData.parseFrom(req.getData())) : null;
			album.photos.add(photo);
		}
		album.time = Store.now();
		return MMPBMsg.MMAlbumPublishRes.newBuilder().setErrorCode(0).setActionId(album.id + "").build();
	}

	/** Albums and running parties' entries, newest first: a page of 20 after the first skip items. */
	private static List<Object> feed(Store s, int skip) {
		List<Object> items = new ArrayList<>(albums(s, Long.MAX_VALUE));
		for (Store.Entry entry : s.list("entries", Store.Entry.class)) {
			for (Store.Party party : s.list("parties", Store.Party.class)) {
				if (party.id == entry.partyId && party.status == 1) {
					items.add(entry);
				}
			}
		}
		items.sort(Comparator.comparingLong((Object o) -> o instanceof Store.Album ? ((Store.Album) o).time
				: ((Store.Entry) o).time).thenComparingLong(FeedArea::idOf).reversed());
		return items.subList(Math.min(skip, items.size()), Math.min(skip + 20, items.size()));
	}

	private static List<Store.Album> albums(Store s, long from) {
		List<Store.Album> albums = new ArrayList<>();
		for (Store.Album album : s.list("albums", Store.Album.class)) {
			if (album.id < from && !album.photos.isEmpty()) {
				albums.add(album);
			}
		}
		albums.sort(Comparator.comparingLong((Store.Album a) -> a.id).reversed());
		return albums;
	}

	private static long idOf(Object item) {
		return item instanceof Store.Album ? ((Store.Album) item).id : item instanceof Store.Photo ? ((Store.Photo) item).id
				: item instanceof Store.Entry ? ((Store.Entry) item).id : ((Store.GiftSent) item).id;
	}

	private static Store.Photo cover(Store.Album album) {
		return album.photos.get(album.photos.size() - 1);
	}

	private static void fill(Store s, StandInServer.Session session, java.util.function.Consumer<MMPBMsg.MMSimpleUserInfo> user,
			java.util.function.Consumer<Boolean> follow, String account) throws StandInServer.Failure {
		user.accept(s.simpleUser(s.existingUser(account)));
		Store.User me = session.account == null ? null : s.user(session.account);
		follow.accept(me != null && me.following.contains(account));
	}

	private static Store.Party party(Store s, long id) throws StandInServer.Failure {
		return s.byId(s.list("parties", Store.Party.class), id, p -> p.id);
	}

	private static Store.Album album(Store s, String id) throws StandInServer.Failure {
		return s.byId(s.list("albums", Store.Album.class), Long.parseLong(id), a -> a.id);
	}

	private static Store.Photo photo(Store s, String id) throws StandInServer.Failure {
		for (Store.Album album : s.list("albums", Store.Album.class)) {
			for (Store.Photo photo : album.photos) {
				if (id.equals(photo.id + "")) {
					return photo;
				}
			}
		}
		throw new StandInServer.Failure(404, "照片不存在");
	}

	/** The comments of a list, newest first. */
	static List<Store.Comment> comments(Store s, String listId) {
		List<Store.Comment> comments = new ArrayList<>();
		for (Store.Comment comment : s.list("comments", Store.Comment.class)) {
			if (listId.equals(comment.listId)) {
				comments.add(comment);
			}
		}
		comments.sort(Comparator.comparingLong((Store.Comment c) -> c.id).reversed());
		return comments;
	}

	static MMPBMsg.CommentInfo commentInfo(Store s, Store.Comment comment) throws StandInServer.Failure {
		MMPBMsg.CommentInfo.Builder info = MMPBMsg.CommentInfo.newBuilder()
				.setFromUser(s.simpleUser(s.existingUser(comment.from))).setBytes(Store.multiData(comment.data).toByteString())
				.setListingId(comment.id + "").setCreateTimestamp(comment.time);
		if (comment.to != null) {
			info.setToUser(s.simpleUser(s.existingUser(comment.to)));
		}
		return info.build();
	}

	/** The gifts sent to an album, a photo or an invitation. */
	static List<Store.GiftSent> gifts(Store s, String target) {
		List<Store.GiftSent> gifts = new ArrayList<>();
		for (Store.GiftSent gift : s.list("giftsSent", Store.GiftSent.class)) {
			if (target.equals(gift.target)) {
				gifts.add(gift);
			}
		}
		return gifts;
	}

	/** The gift of the highest value sent to the target: its sender holds the title. */
	private static Store.GiftSent topGift(Store s, String target) throws StandInServer.Failure {
		Store.GiftSent top = null;
		for (Store.GiftSent gift : gifts(s, target)) {
			if (top == null || s.gift(gift.giftId).price * gift.count > s.gift(top.giftId).price * top.count) {
				top = gift;
			}
		}
		return top;
	}

	private static Store.User titler(Store s, String target) throws StandInServer.Failure {
		Store.GiftSent top = topGift(s, target);
		return top == null ? null : s.existingUser(top.sender);
	}

	/** An album's owner, or an invitation's invited user. */
	private static String receiver(Store s, String target) throws StandInServer.Failure {
		for (Store.Album album : s.list("albums", Store.Album.class)) {
			if (target.equals(album.id + "")) {
				return album.owner;
			}
		}
		return s.byId(s.list("invites", Store.Invite.class), Long.parseLong(target), i -> i.id).to;
	}

	private static MMPBMsg.MMActivityFeed.MMFeedData feedData(int type, ByteString data) {
		return MMPBMsg.MMActivityFeed.MMFeedData.newBuilder().setType(type).setData(data).build();
	}
}
