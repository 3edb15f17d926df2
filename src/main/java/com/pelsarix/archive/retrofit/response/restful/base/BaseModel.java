/*
 * Gson-mapped envelope holding a server status code, a message and a typed payload; BaseCallback
 * reads all three.
 */
package com.pelsarix.archive.retrofit.response.restful.base;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class BaseModel<T> {

    @SerializedName("response_code")
    public int code;
    public String message;
    @SerializedName("response")
    public T data;

    /**
     * Only exactly 200 passes; 201, or the 0 left by a missing key, both fail.
     */
    public boolean isOk() {
        return code == 200;
    }

    @Override
    @NonNull
    public String toString() {
        return "BaseModel" +
                "{server response code = " + code +
                ", message = '" + message + '\'' +
                ", data = " + data +
                '}';
    }
}
