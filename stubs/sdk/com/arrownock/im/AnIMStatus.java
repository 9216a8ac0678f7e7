// Stand-in for the Arrownock IM SDK: connection status.
package com.arrownock.im;

public enum AnIMStatus {
    ONLINE,
    OFFLINE
}
