// Stand-in for the Arrownock IM SDK: answer to binding or unbinding a push device.
package com.arrownock.im.callback;

import com.arrownock.exception.ArrownockException;

public interface IAnIMPushBindingCallback {
    void onSuccess();

    void onError(ArrownockException e);
}
