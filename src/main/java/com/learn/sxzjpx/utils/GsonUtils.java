/*
 * Holds one shared Gson instance and a chainable reader that walks a parsed JSON tree key by key,
 * then reads the leaf as an int or a string.
 */
package com.learn.sxzjpx.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class GsonUtils {
    private static final Gson gson = new Gson();

    public static Gson gson() {
        return gson;
    }

    public static G build(String json) {
        return new G(JsonParser.parseString(json));
    }

    /**
     * JSON 取值：build(json).get("status").getInt()
     */
    public static class G {
        private final JsonElement e;

        G(JsonElement e) {
            this.e = e;
        }

        public G get(String key) {
            // A missing key gives a G wrapping null, so the next call on it throws
            // NullPointerException; a non-object element throws IllegalStateException here.
            return new G(e.getAsJsonObject().get(key));
        }

        public int getInt() {
            return e.getAsInt();
        }

        public String getString() {
            return e.getAsString();
        }
    }
}
