package com.evnoren.server;

import com.evnoren.msg.MMPBMsg;
import com.evnoren.msg.MessageTypeList;

/** The server stand-in's answers to the requests of one area of the app: login, registration, profile set-up. */
final class LoginArea {
	private LoginArea() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		server.on(MessageTypeList.MM_GET_LOGIN_IMAGES_REQ, (session, data) -> {
			MMPBMsg.MMGetLoginTitleImageRes.Builder res = MMPBMsg.MMGetLoginTitleImageRes.newBuilder();
			for (Store.LoginImage image : store.list("loginImages", Store.LoginImage.class)) {
				res.addInfos(store.image(image.image));
			}
			return res.build();
		});
		server.on(MessageTypeList.MM_REG_BY_EMAIL_REQ, (session, data) -> {
			MMPBMsg.MMRegByEMailReq req = MMPBMsg.MMRegByEMailReq.parseFrom(data);
			if (store.user(req.getEmail()) != null) {
				throw new StandInServer.Failure(409, "该邮箱已注册");
			}
			Store.User user = new Store.User();
			user.account = req.getEmail();
			user.password = req.getPasswd();
			store.users().add(user);
			return MMPBMsg.MMRegByEMailRes.getDefaultInstance();
		});
		server.on(MessageTypeList.MM_LOGIN_REQ, (session, data) -> {
			MMPBMsg.MMLoginReq req = MMPBMsg.MMLoginReq.parseFrom(data);
			Store.User user = store.existingUser(req.getAccount());
			if (!req.getPasswd().equals(user.password)) {
				throw new StandInServer.Failure(403, "账号或密码错误");
			}
			return login(store, session, user);
		});
		server.on(MessageTypeList.MM_LOGIN_THIRD_PARTY_REQ, (session, data) -> {
			MMPBMsg.MMLoginThirdPartyReq req = MMPBMsg.MMLoginThirdPartyReq.parseFrom(data);
			Store.User user = store.user(req.getOpenId());
			if (user == null) {
				user = new Store.User();
				user.account = req.getOpenId();
				user.type = req.getType() + 1;
				store.users().add(user);
			}
			return login(store, session, user);
		});
		server.on(MessageTypeList.MM_LOGOUT_REQ, (session, data) -> {
			session.logout();
			return null;
		});
		server.on(MessageTypeList.MM_NICK_NAME_CHECK_REQ, (session, data) -> {
			String nick = MMPBMsg.MMNickNameCheckReq.parseFrom(data).getNickname();
			for (Store.User user : store.users()) {
				if (nick.equals(user.nickname) && !user.account.equals(session.account)) {
					throw new StandInServer.Failure(409, "昵称已被使用");
				}
			}
			return MMPBMsg.MMNickNameCheckRes.getDefaultInstance();
		});
		server.on(MessageTypeList.MM_SET_USER_INFO_REQ, (session, data) -> {
			MMPBMsg.MMCompleteRegInfoReq req = MMPBMsg.MMCompleteRegInfoReq.parseFrom(data);
			Store.User user = store.existingUser(session.me());
			user.nickname = req.getNickname();
			user.gender = req.getGender();
			user.age = req.getAge();
			user.horoscope = req.getHoroscope();
			user.birthday = req.getBirthday();
			user.city = req.getCity();
			if (!req.getHeaderImageName().isEmpty()) {
				user.header = req.getHeaderImageName();
			}
			return MMPBMsg.MMCompleteRegInfoRes.newBuilder().setUser(store.simpleUser(user)).build();
		});
		server.on(MessageTypeList.MM_MODIFY_PASSWORD_REQ, (session, data) -> {
			MMPBMsg.MMChangePwdReq req = MMPBMsg.MMChangePwdReq.parseFrom(data);
			Store.User user = store.existingUser(session.me());
			if (!req.getOldPwd().equals(user.password)) {
				throw new StandInServer.Failure(403, "原密码错误");
			}
			user.password = req.getPwd();
			return MMPBMsg.MMChangePwdRes.getDefaultInstance();
		});
	}

	/** Logs the session in; the first login of an account says so once. */
	private static MMPBMsg.MMLoginRes login(Store store, StandInServer.Session session, Store.User user) {
		session.login(user.account);
		session.afterReply(() -> SocialArea.deliver(session.server(), user.account));
		boolean first = !user.firstLoginDone;
		user.firstLoginDone = true;
		return MMPBMsg.MMLoginRes.newBuilder().setIsFirstLogin(first).setUser(store.simpleUser(user))
				.setToken(user.account + ":" + store.nextId()).build();
	}
}
