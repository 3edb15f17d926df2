/*
 * Gson model of a token reply that holds the access_token string and its expire_ts value as an
 * int. The fields are protected so that UserLoginResponse can extend this class and read them in
 * its toString.
 */
package com.pelsarix.archive.retrofit.response.restful;

import com.google.gson.annotations.SerializedName;

public class AccessTokenResponse {
    @SerializedName("access_token")
    protected String accessToken;
    @SerializedName("expire_ts")
    protected int expireTS;

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpireTS() {
        return expireTS;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpireTS(int expireTS) {
        this.expireTS = expireTS;
    }
}
