/*
 * Holds the integer constants that classify request failures, in four groups. HTTP status codes
 * are compared with the code when the type is HTTP_ERROR. Values from 1000 to 1005 are the failure
 * types themselves. Server result codes come from ServerException, and SSL subcodes are set under
 * SSL_ERROR.
 */
package com.pelsarix.archive.retrofit.response.restful.exception;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustomError {
    /**
     * These are matched against the HTTP response code that ErrorWrapper copies into
     * RetrofitException; UNAUTHORIZED is the one that isHttpUnAuthorized uses.
     */
    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int REQUEST_TIMEOUT = 408;
    public static final int CONFLICT = 409;

    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int BAD_GATEWAY = 502;
    public static final int SERVICE_UNAVAILABLE = 503;
    public static final int GATEWAY_TIMEOUT = 504;

    /**
     * These are the type values that RetrofitException stores and that its setType turns into a
     * name.
     */
    public static final int SERVER_ERROR = 1000;
    public static final int NETWORK_ERROR = 1001;
    public static final int HTTP_ERROR = 1002;
    public static final int PARSE_ERROR = 1003;
    public static final int SSL_ERROR = 1004;
    public static final int UNKNOWN = 1005;

    /**
     * These are codes reported by the server. They are only meaningful when the type is
     * SERVER_ERROR, which is why every server predicate checks the type first.
     */
    public static final int SERVER_INVALID_PARAMETERS = 1;
    public static final int SERVER_INTERNAL_ERROR = 3;
    public static final int SERVER_DB_ERROR = 4;
    public static final int SERVER_DUPLICATED_KEY = 5;
    public static final int SERVER_DATA_NOT_FOUND = 6;
    public static final int SERVER_PERMISSION_DENIED = 11;
    public static final int SERVER_FORCE_UPDATE = 19;
    public static final int SERVER_TOKEN_UNAUTHORIZED = 10004;
    public static final int SERVER_PASSWORD_NOT_MATACH = 10006;
    public static final int SERVER_TOKEN_EXPIRED = 10020;

    /**
     * These subcodes overlap the server codes; 1, for example, is also SERVER_INVALID_PARAMETERS.
     * A code can only be read together with its type.
     */
    public static final int SSL_CERT_EXPIRED = 2;
    public static final int SSL_ERROR_COMMON = 1;

    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorType {

    }
}
