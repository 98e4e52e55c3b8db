/*
 * The server stand-in's in-memory store: loaded from every *.json file of its data folder (each an
 * object of named lists, merged), changed by the requests, never written back. The classes below
 * are the records the areas share; an area keeps records of its own in its own list and class.
 */
package com.evnoren.server;

import com.evnoren.msg.MMPBMsg;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Store {

	public static class User {
		public String account;
		public String password;
		/** 0 registered by e-mail, 1 QQ, 2 Sina Weibo. */
		public int type;
		public boolean firstLoginDone;
		public String nickname;
		public int gender = 2;
		public int age;
		public String horoscope;
		public String birthday;
		public String city;
		/** The head image's file name, or null. */
		public String header;
		public String sign;
		public int coins;
		public int charm;
		public int treasure;
		public int diamonds;
		public List<String> following = new ArrayList<>();
		/** Free gifts held: gift id to count. */
		public Map<Integer, Integer> inventory = new HashMap<>();
	}

	/** A text (type 1), voice (2) or photo (3): the text itself or a file name. */
	public static class Data {
		public int type;
		public String data;
	}

	public static class Photo {
		public long id;
		public String image;
		public Data desc;
		public int time;
		public List<String> likes = new ArrayList<>();
	}

	public static class Album {
		public long id;
		public String owner;
		public String title;
		public Data desc;
		public int time;
		public List<Photo> photos = new ArrayList<>();
		public List<String> likes = new ArrayList<>();
		/** The invitation it answers, or 0. */
		public long inviteId;
		/** Top messages: the owner's wishes. */
		public List<Data> wishes = new ArrayList<>();
	}

	public static class Comment {
		public long id;
		/** What it is about: an album, a photo, an invitation or a party entry's comment list. */
		public String listId;
		public String from;
		public String to;
		public Data data;
		public int time;
	}

	public static class Gift {
		public int id;
		public String name;
		public int price;
	}

	/** A gift sent: to an album or an invitation (target), or with an invitation. */
	public static class GiftSent {
		public long id;
		public String sender;
		public String receiver;
		public String target;
		public int giftId;
		public int count;
		public Data message;
		public Data reply;
		public int time;
	}

	public static class Invite {
		public long id;
		public String from;
		public String to;
		/** A template's id, or 0 for a custom theme. */
		public int exampleId;
		public String name;
		public String exampleImage;
		public int giftId;
		public int count;
		public String leaveWord;
		/** 0 pending, 1 considering, 2 accepted, 3 rejected. */
		public int status;
		public long albumId;
		public int time;
		public List<String> expects = new ArrayList<>();
		/** The invitee's answer: a reject or accept message, or null. */
		public Data reply;
	}

	public static class Example {
		public int id;
		public String name;
		public String file;
	}

	public static class Party {
		public long id;
		public String name;
		public String desc;
		public String poster;
		/** 1 running, 2 ended. */
		public int status = 1;
		public int start;
		public int end;
		public String rule;
		public String prize;
	}

	public static class Entry {
		public long id;
		public long partyId;
		public String owner;
		public String image;
		public Data desc;
		public int votes;
		public int time;
		/** Votes by supporter. */
		public Map<String, Integer> voters = new HashMap<>();
		public Map<String, Data> thanks = new HashMap<>();
	}

	public static class LoginImage {
		public String image;
	}

	private static final Gson GSON = new Gson();
	private final Map<String, JsonArray> raw = new HashMap<>();
	private final Map<String, List<?>> lists = new HashMap<>();
	private long lastId;
	/** Finds a picture's file by name; the server points it at its uploads and data files. */
	Function<String, File> files = name -> null;

	public Store(File dataDir) throws IOException {
		File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
		Arrays.sort(files);
		for (File file : files) {
			JsonObject object = JsonParser.parseString(
					new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
				raw.computeIfAbsent(entry.getKey(), k -> new JsonArray()).addAll(entry.getValue().getAsJsonArray());
				for (JsonElement item : entry.getValue().getAsJsonArray()) {
					if (item.isJsonObject() && item.getAsJsonObject().has("id")) {
						lastId = Math.max(lastId, item.getAsJsonObject().get("id").getAsLong());
					}
				}
			}
		}
	}

	/** The named list, read from the data files the first time it is asked for. */
	@SuppressWarnings("unchecked")
	public <T> List<T> list(String name, Class<T> type) {
		List<?> list = lists.get(name);
		if (list == null) {
			JsonArray array = raw.getOrDefault(name, new JsonArray());
			T[] items = (T[]) GSON.fromJson(array, Array.newInstance(type, 0).getClass());
			list = new ArrayList<>(Arrays.asList(items));
			lists.put(name, list);
		}
		return (List<T>) list;
	}

	/** A new id, above every id of the data files. */
	public long nextId() {
		return ++lastId;
	}

	public static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public List<User> users() {
		return list("users", User.class);
	}

	public User user(String account) {
		for (User user : users()) {
			if (user.account.equals(account)) {
				return user;
			}
		}
		return null;
	}

	public User existingUser(String account) throws StandInServer.Failure {
		User user = account == null ? null : user(account);
		if (user == null) {
			throw new StandInServer.Failure(404, "用户不存在");
		}
		return user;
	}

	public <T> T byId(List<T> list, long id, java.util.function.ToLongFunction<T> idOf) throws StandInServer.Failure {
		for (T item : list) {
			if (idOf.applyAsLong(item) == id) {
				return item;
			}
		}
		throw new StandInServer.Failure(404, "不存在");
	}

	public Gift gift(int id) throws StandInServer.Failure {
		return byId(list("gifts", Gift.class), id, g -> g.id);
	}

	/** A picture by its file's name, with the ratio (width / height) read from that file. */
	public MMPBMsg.MMImageInfo image(String name) {
		MMPBMsg.MMImageInfo.Builder image = MMPBMsg.MMImageInfo.newBuilder().setImageUrl("");
		if (name != null) {
			image.setImageId(name);
			File file = files.apply(name);
			// the size from the file's header, without decoding the picture
			try (ImageInputStream in = file == null ? null : ImageIO.createImageInputStream(file)) {
				Iterator<ImageReader> readers = in == null ? Collections.emptyIterator() : ImageIO.getImageReaders(in);
				if (readers.hasNext()) {
					ImageReader reader = readers.next();
					reader.setInput(in);
					image.setImageRatio((float) reader.getWidth(0) / reader.getHeight(0));
					reader.dispose();
				}
			} catch (IOException e) {
				// not a picture that can be read: no ratio
			}
		}
		return image.build();
	}

	public static MMPBMsg.MultiData multiData(Data data) {
		MMPBMsg.MultiData.Builder multi = MMPBMsg.MultiData.newBuilder();
		if (data != null) {
			multi.setType(data.type).setData(StandInServer.utf8(data.data));
		}
		return multi.build();
	}

	public static Data data(MMPBMsg.MultiData multi) {
		Data data = new Data();
		data.type = multi.getType();
		data.data = multi.getData().toStringUtf8();
		return data;
	}

	public MMPBMsg.MMSimpleUserInfo simpleUser(User user) {
		MMPBMsg.MMSimpleUserInfo.Builder info = MMPBMsg.MMSimpleUserInfo.newBuilder()
				.setMmAccount(user.account).setNickname(str(user.nickname)).setGender(user.gender)
				.setAge(user.age).setHoroscope(str(user.horoscope)).setCity(str(user.city))
				.setTotalItems(albumsOf(user.account).size());
		if (user.header != null) {
			info.setHeader(image(user.header));
		}
		return info.build();
	}

	public MMPBMsg.MMUserInfo userInfo(User user) {
		MMPBMsg.MMSimpleUserInfo simple = simpleUser(user);
		MMPBMsg.MMUserInfo.Builder info = MMPBMsg.MMUserInfo.newBuilder()
				.setMmAccount(simple.getMmAccount()).setNickname(simple.getNickname())
				.setGender(simple.getGender()).setAge(simple.getAge()).setHoroscope(simple.getHoroscope())
				.setCity(simple.getCity()).setSignature(str(user.sign)).setTotalFollowers(followers(user.account).size())
				.setCharming(user.charm).setTreasure(user.treasure).setTotalAlbums(albumsOf(user.account).size());
		if (simple.hasHeader()) {
			info.setHeader(simple.getHeader());
		}
		return info.build();
	}

	public List<Album> albumsOf(String account) {
		List<Album> albums = new ArrayList<>();
		for (Album album : list("albums", Album.class)) {
			if (album.owner.equals(account)) {
				albums.add(album);
			}
		}
		return albums;
	}

	public List<String> followers(String account) {
		List<String> followers = new ArrayList<>();
		for (User user : users()) {
			if (user.following.contains(account)) {
				followers.add(user.account);
			}
		}
		return followers;
	}

	static String str(String text) {
		return text == null ? "" : text;
	}
}
