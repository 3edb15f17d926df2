/*
 * Turns any Throwable from a request into a RetrofitException that has a type, a localized message
 * and, where there is one, a subcode and the raw exception text. The branches are tried in order
 * and the first instanceof match wins. A throwable that matches none of them, including null,
 * becomes UNKNOWN. An expired SSL certificate also sends a local broadcast on devices older than
 * API 23.
 */
package com.pelsarix.archive.retrofit.response.restful.exception;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelsarix.archive.ARApplication;
import com.pelsarix.archive.R;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public class ErrorWrapper extends CustomError {
    /**
     * Substring looked for, case-sensitively, in the SSL handshake message.
     */
    public static final String SSL_CERT_EXPIRED_MESSAGE = "expire";

    public static RetrofitException wrapException(Throwable throwable) {
        if (throwable instanceof ConnectException ||
                throwable instanceof UnknownHostException ||
                throwable instanceof SocketTimeoutException) {
            // network error
            RetrofitException retrofitException = new RetrofitException(throwable, NETWORK_ERROR);
            // The raw message keeps the exception's own text for logging, while the message shown
            // to the user comes from a string resource.
            retrofitException.setRawMessage(throwable.getMessage());
            retrofitException.setMessage(R.string.network_error);
            return retrofitException;
        } else if (throwable instanceof HttpException) {
            // http error
            HttpException httpException = (HttpException) throwable;
            RetrofitException retrofitException = new RetrofitException(throwable, HTTP_ERROR);
            retrofitException.setRawMessage(httpException.getMessage());
            httpException.code();
            retrofitException.setMessage(R.string.http_error);
            // This code() becomes the code that isHttpUnAuthorized compares with
            // UNAUTHORIZED.
            retrofitException.setCode(httpException.code());
            return retrofitException;
        } else if (throwable instanceof ServerException) {
            // server invalid request
            ServerException serverException = (ServerException) throwable;
            RetrofitException retrofitException = new RetrofitException(throwable, SERVER_ERROR);
            // The code must be copied before the check below, because isServerPasswordNotMatch
            // reads it. Doing them the other way round would always take the else branch.
            retrofitException.setCode(serverException.getCode());
            if (retrofitException.isServerPasswordNotMatch()) {
                retrofitException.setMessage(R.string.server_password_not_matach_error);
            } else {
                // The server's own message is shown as it is. No raw message is set, so
                // getRawMessage stays null for server errors.
                retrofitException.setMessage(serverException.getMessage());
            }
            return retrofitException;
        } else if (throwable instanceof JSONException ||
                throwable instanceof JsonParseException ||
                throwable instanceof ParseException) {
            // parse error
            RetrofitException retrofitException = new RetrofitException(throwable, PARSE_ERROR);
            retrofitException.setRawMessage(throwable.getMessage());
            retrofitException.setMessage(R.string.parse_error);
            return retrofitException;
        } else if (throwable instanceof SSLHandshakeException) {
            // ssl error
            final String rawMessage = throwable.getMessage();

            RetrofitException retrofitException = new RetrofitException(throwable, SSL_ERROR);
            // This is the default subcode. It is raised to SSL_CERT_EXPIRED only when the message
            // contains "expire" and the cause is a CertificateException.
            retrofitException.setCode(SSL_ERROR_COMMON);
            retrofitException.setRawMessage(rawMessage);
            retrofitException.setMessage(R.string.ssl_error);

            // Both conditions are needed. With a message containing "expire" and a
            // CertificateException cause, the code becomes 2 and the raw message is replaced by
            // the cause's text. With "expire" but a different cause, the code stays
            // SSL_ERROR_COMMON.
            if (!TextUtils.isEmpty(rawMessage) && rawMessage.contains(SSL_CERT_EXPIRED_MESSAGE)) {
                // ssl cert expired
                CertificateException certificateException = throwable.getCause() instanceof CertificateException
                        ? (CertificateException) throwable.getCause() : null;
                if (certificateException != null) {
                    retrofitException.setCode(SSL_CERT_EXPIRED);
                    retrofitException.setRawMessage(certificateException.getMessage());

                    // The broadcast goes out only below API 23. LocalBroadcastManager delivers it
                    // within this app's process only.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Intent intent = new Intent("com.pelsarix.archive.sslcertexpiredbroadcast");
                        LocalBroadcastManager.getInstance(ARApplication.getContext())
                                .sendBroadcast(intent);
                    }
                }
            }
            return retrofitException;
        } else {
            // unknown error
            RetrofitException retrofitException = new RetrofitException(throwable, UNKNOWN);
            // Neither code nor raw message is set here, so the code stays 0 and the raw message
            // stays null.
            retrofitException.setMessage(R.string.unknown_error);
            return retrofitException;
        }
    }
}
