// Stand-in for the Arrownock IM SDK: answer to a history request.
package com.arrownock.im.callback;

import com.arrownock.exception.ArrownockException;
import com.arrownock.im.AnIMMessage;

import java.util.List;

public interface IAnIMHistoryCallback {
    void onSuccess(List<AnIMMessage> data, int leftCount);

    void onError(ArrownockException e);
}
