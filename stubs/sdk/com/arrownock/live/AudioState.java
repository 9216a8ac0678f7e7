// Stand-in for the Arrownock live SDK: whether a party's audio is on.
package com.arrownock.live;

public enum AudioState {
    ON,
    OFF
}
