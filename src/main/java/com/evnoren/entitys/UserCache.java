/*
 * Saves the account, password and type as one JSON string under the key "user" through
 * SharedPreferenceTool, and readCache rebuilds an instance from that string with Gson.
 */
package com.evnoren.entitys;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evnoren.utils.SharedPreferenceTool;

public class UserCache {

    public String account;
    public String password;
    public int type;
    /**
     * When read back, Gson gives an Object field generic JSON types such as maps or doubles rather
     * than the class it was saved from.
     */
    public Object tag;

    public void saveCache() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        String json = gson.toJson(this);
        SharedPreferenceTool.putValue("user", json);
    }

    public static UserCache readCache() {
        String json = SharedPreferenceTool.getValue("user");
        // Stays null when nothing has been stored under the key.
        UserCache cache = null;
        if (json != null) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            cache = gson.fromJson(json, UserCache.class);
        }
        return cache;
    }
}
