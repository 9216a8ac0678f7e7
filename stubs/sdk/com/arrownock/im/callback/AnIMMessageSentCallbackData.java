// Stand-in for the Arrownock IM SDK: reported to the sender once a message is sent.
package com.arrownock.im.callback;

public class AnIMMessageSentCallbackData {
    private final String msgId;

    public AnIMMessageSentCallbackData(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() { return msgId; }
}
