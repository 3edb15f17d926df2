/*
 * Carries a request failure as a type (the category), a code (a subcode whose meaning depends on
 * the type), a user-facing message and an optional raw message. ErrorWrapper sets these after
 * construction. The is-methods test the type first and then the code, because the same code number
 * means different things under different types.
 */
package com.pelsarix.archive.retrofit.response.restful.exception;

import static com.pelsarix.archive.retrofit.response.restful.exception.CustomError.*;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.blankj.utilcode.util.StringUtils;

public class RetrofitException extends Exception {
    private int type;
    private String typeString;
    /**
     * Stays 0 until setCode is called. Network, parse and unknown errors never set it.
     */
    private int code;
    /**
     * This field takes over from the message held by Throwable. Because getMessage returns it, the
     * result is null until setMessage is called, even though a cause was passed in.
     */
    private String message;
    @Nullable
    private String rawMessage;

    public RetrofitException(Throwable throwable, int type) {
        super(throwable);
        // Goes through setType so that typeString is filled in at construction.
        setType(type);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getRawMessage() {
        return rawMessage;
    }

    public int getType() {
        return type;
    }

    public String getTypeString() {
        return typeString;
    }

    public boolean isHttpError() {
        return type == HTTP_ERROR;
    }

    public boolean isHttpUnAuthorized() {
        // An HTTP 401 gives true. A code of 401 under SERVER_ERROR gives false because of the type
        // check.
        return isHttpError() && code == UNAUTHORIZED;
    }

    public boolean isNetworkError() {
        return type == NETWORK_ERROR;
    }

    public boolean isParseError() {
        return type == PARSE_ERROR;
    }

    public boolean isServerDataNotFound() {
        return isServerError() && code == SERVER_DATA_NOT_FOUND;
    }

    public boolean isServerError() {
        return type == SERVER_ERROR;
    }

    public boolean isServerInvalidParam() {
        return isServerError() && code == SERVER_INVALID_PARAMETERS;
    }

    public boolean isServerPasswordNotMatch() {
        // This case is what ErrorWrapper uses to swap in the localized password-mismatch message.
        return isServerError() && code == SERVER_PASSWORD_NOT_MATACH;
    }

    public boolean isServerTokenExpired() {
        return isServerError() && code == SERVER_TOKEN_EXPIRED;
    }

    public boolean isServerTokenUnauthorized() {
        return isServerError() && code == SERVER_TOKEN_UNAUTHORIZED;
    }

    public boolean isSslCertExpired() {
        return isSslError() && code == SSL_CERT_EXPIRED;
    }

    public boolean isSslError() {
        return type == SSL_ERROR;
    }

    public boolean isUnknownError() {
        return type == UNKNOWN;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRawMessage(@Nullable String rawMessage) {
        this.rawMessage = rawMessage;
    }

    public void setType(int type) {
        this.type = type;
        // A type outside the six cases leaves typeString unchanged, which is null on first use, so
        // toString then prints "type=null".
        switch (type) {
            case NETWORK_ERROR:
                this.typeString = "NETWORK_ERROR";
                break;
            case HTTP_ERROR:
                this.typeString = "HTTP_ERROR";
                break;
            case SERVER_ERROR:
                this.typeString = "SERVER_ERROR";
                break;
            case PARSE_ERROR:
                this.typeString = "PARSE_ERROR";
                break;
            case SSL_ERROR:
                this.typeString = "SSL_ERROR";
                break;
            case UNKNOWN:
                this.typeString = "UNKNOWN";
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Prints both messages, so the localized text and the raw exception text can be compared
        // in logs.
        return "RetrofitException{" +
                "type=" + typeString +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", rawMessage='" + rawMessage + '\'' +
                '}';
    }

    /**
     * Overload used when the argument is an int resource id; it resolves the text through
     * StringUtils at call time. A String argument goes to the other overload, which stores the
     * text as it is.
     */
    public void setMessage(@StringRes int messageResId) {
        this.message = StringUtils.getString(messageResId);
    }
}
