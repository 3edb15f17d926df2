/*
 * Login request body pairing a username with a password that goes through
 * AppConfig.encryptPassword at construction.
 */
package com.pelsarix.archive.retrofit.response.restful.bean;

import androidx.annotation.NonNull;

import com.pelsarix.archive.core.AppConfig;

public class LoginBean {

    private String username;
    private String password;

    public LoginBean(String username, String password) {
        this.username = username;
        // The raw argument is not kept, so toString prints the value encryptPassword returned.
        this.password = AppConfig.getInstance().encryptPassword(password);
    }

    @Override
    @NonNull
    public String toString() {
        return "LoginBean{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
