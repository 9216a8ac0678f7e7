// Stand-in for the Arrownock SDK: the exception its calls throw and its callbacks report.
package com.arrownock.exception;

public class ArrownockException extends Exception {
    private final int errorCode;

    public ArrownockException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ArrownockException(" + errorCode + "): " + getMessage();
    }
}
