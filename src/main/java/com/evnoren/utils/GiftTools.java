/*
 * Loads the gift list once at class load from the gift_list asset JSON and finds gifts by id.
 */
package com.evnoren.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evnoren.entitys.GiftDataEntity;

import java.lang.reflect.Type;
import java.util.List;

public class GiftTools {

	private static List<GiftDataEntity> gifts;

	static {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();

		Type type = new TypeToken<List<GiftDataEntity>>() {
		}.getType();
		String json = FileUtils.readAssetTxtFile("gift_list");
		gifts = gson.fromJson(json, type);
	}

	public static GiftDataEntity getGift(int giftId) {
		GiftDataEntity gift;
		// Linear scan: the first gift with a matching id wins.
		for (int i = 0; i < gifts.size(); i++) {
			gift = gifts.get(i);
			if (gift.id == giftId) {
				return gift;
			}
		}
		// With no match, a fresh default entity is returned instead of null.
		return new GiftDataEntity();
	}
}
