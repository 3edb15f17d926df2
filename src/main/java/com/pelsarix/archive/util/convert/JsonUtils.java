package com.pelsarix.archive.util.convert;

import com.google.gson.Gson;

/**
 * Gson conversion for the REST callbacks.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Throws JsonSyntaxException when the text is not JSON of that shape.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
