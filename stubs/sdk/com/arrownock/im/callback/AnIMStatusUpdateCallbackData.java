// Stand-in for the Arrownock IM SDK: a connection status change, with the cause when it failed.
package com.arrownock.im.callback;

import com.arrownock.exception.ArrownockException;
import com.arrownock.im.AnIMStatus;

public class AnIMStatusUpdateCallbackData {
    private final AnIMStatus status;
    private final ArrownockException exception;

    public AnIMStatusUpdateCallbackData(AnIMStatus status, ArrownockException exception) {
        this.status = status;
        this.exception = exception;
    }

    public AnIMStatus getStatus() { return status; }
    public ArrownockException getException() { return exception; }
}
