package com.pelsarix.archive.util.convert;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Reads a response body as text.
 */
public class ResponseBodyUtils {

    /**
     * Gives "" for a missing or unreadable body.
     */
    public static String readString(ResponseBody body) {
        if (body == null) {
            return "";
        }
        try {
            return body.string();
        } catch (IOException e) {
            return "";
        }
    }
}
