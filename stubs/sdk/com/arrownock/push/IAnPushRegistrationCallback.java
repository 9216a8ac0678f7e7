// Stand-in for the Arrownock push SDK: answer to register / unregister, with the device's AnID.
package com.arrownock.push;

import com.arrownock.exception.ArrownockException;

public interface IAnPushRegistrationCallback {
    void onSuccess(String anId);

    void onError(ArrownockException e);
}
