/*
 * Login reply that adds a display name, a user id and a user_services value to the inherited
 * access token and expiry fields, all filled by Gson from the named keys.
 */
package com.pelsarix.archive.retrofit.response.restful;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class UserLoginResponse extends AccessTokenResponse {

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("user_id")
    private String userId;

    /**
     * Boxed Integer, so a missing user_services key leaves null rather than 0, and any caller that
     * unboxes it must allow for that.
     */
    @SerializedName("user_services")
    private Integer userService;

    public String getDisplayName() {
        return displayName;
    }

    public String getUserId() {
        return userId;
    }

    public Integer getUserService() {
        return userService;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserService(Integer userService) {
        this.userService = userService;
    }

    @NonNull
    @Override
    public String toString() {
        // Reads the inherited protected fields directly, so the string shows the access token and
        // expiry next to the user fields.
        return "UserLoginResponse{" +
                "displayName='" + displayName + '\'' +
                ", userId='" + userId + '\'' +
                ", userService=" + userService +
                ", accessToken='" + accessToken + '\'' +
                ", expireTS=" + expireTS +
                '}';
    }
}
