/*
 * Request body that Gson serializes as a single tnc_id field, confirming which terms entry the
 * user accepted.
 */
package com.pelsarix.archive.retrofit.response.restful.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class TncConfirmBean {
    @SerializedName("tnc_id")
    private int tncId;

    public TncConfirmBean(int tncId) {
        this.tncId = tncId;
    }

    @NonNull
    @Override
    public String toString() {
        return "TncConfirmBean{" +
                "tnc_id=" + tncId +
                '}';
    }
}
