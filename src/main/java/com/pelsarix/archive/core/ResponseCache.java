/*
 * Writes JSON texts to the app's cache folder through one shared instance: save picks a folder by
 * isData and names the file by a hash of the URL.
 */
package com.pelsarix.archive.core;

import com.pelsarix.archive.ARApplication;
import com.pelsarix.myutil.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the last successful JSON of each request URL in the app's cache folder: the envelope's
 * data for enveloped endpoints, the whole body for the others.
 */
public class ResponseCache {
    private static ResponseCache instance;

    public static synchronized ResponseCache getInstance() {
        if (instance == null) {
            instance = new ResponseCache();
        }
        return instance;
    }

    public void save(String url, String json, boolean isData) {
        // Two folders let one URL keep both a data file and a body file.
        File dir = new File(ARApplication.getAppContext().getCacheDir(), isData ? "responses/data" : "responses/body");
        dir.mkdirs();
        // The stream truncates an existing file, so a later save for the same URL replaces it.
        try (FileOutputStream out = new FileOutputStream(new File(dir, key(url) + ".json"))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.error(e, "ResponseCache");
        }
    }

    private static String key(String url) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        // MD5 gives 16 bytes, each written as two lowercase hex digits, so every name has 32
        // characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
