// Stand-in for the Arrownock live SDK: whether a party's video is on.
package com.arrownock.live;

public enum VideoState {
    ON,
    OFF
}
