/*
 * Holds a terms-and-conditions entry parsed by Gson: its tnc_id, a url, and a reply flag that says
 * whether the user must answer it.
 */
package com.pelsarix.archive.retrofit.response.restful.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class TncBean {
    /**
     * The reply and url fields have no SerializedName, so their JSON keys are the field names
     * themselves.
     */
    private int reply;
    @SerializedName("tnc_id")
    private int tncId;
    private String url;

    public TncBean() {
    }

    public int getReply() {
        return reply;
    }

    public int getTncId() {
        return tncId;
    }

    public String getUrl() {
        return url;
    }

    public boolean needReply() {
        // Only the value 1 counts as needing a reply. Values 0 and 2, and a missing key (which
        // defaults to 0), all give false.
        return reply == 1;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public void setTncId(int tncId) {
        this.tncId = tncId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @NonNull
    @Override
    public String toString() {
        return "TncBean{" +
                "tncId=" + tncId +
                ", reply=" + reply +
                ", url='" + url + '\'' +
                '}';
    }
}
