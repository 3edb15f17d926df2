package com.pelsarix.archive.retrofit.response.restful.exception;

/**
 * A response whose envelope carries an error: the server's own response_code and message.
 */
public class ServerException extends Exception {
    private final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
