/*
 * Converts objects to and from JSON with Gson; Create makes a fresh instance each call, and decode
 * throws Gson's exception on malformed text.
 */
package com.android.zcomponent.json;

import com.google.gson.Gson;

public class JsonSerializerFactory {

    private final Gson mGson = new Gson();

    public static JsonSerializerFactory Create() {
        return new JsonSerializerFactory();
    }

    public String encode(Object obj) {
        return mGson.toJson(obj);
    }

    public <T> T decode(String json, Class<T> cls) {
        return mGson.fromJson(json, cls);
    }
}
