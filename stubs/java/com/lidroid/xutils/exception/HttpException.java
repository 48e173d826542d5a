// Stand-in for xUtils 2's HttpException (the library isn't served): why a download failed.
// getExceptionCode() is the HTTP status, or 0 when the network failed.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
