package com.pelsarix.archive.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The live channels last loaded from the server, kept as JSON in the app's preferences so they
 * are there on the next start.
 */
public class ChannelRepository {
    private static final String PREFS = "ChannelRepository";
    private static final String KEY_CHANNELS = "channels";

    private final SharedPreferences preferences;

    public ChannelRepository(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stored channels in server order; empty when none were stored yet.
     */
    public List<ChannelBean> getChannels() {
        String json = preferences.getString(KEY_CHANNELS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<ChannelBean>>() {
        }.getType());
    }

    public void saveChannels(List<ChannelBean> channels) {
        preferences.edit().putString(KEY_CHANNELS, new Gson().toJson(channels)).apply();
    }
}
