// Stand-in for the Arrownock IM SDK: a text message received from one client.
package com.arrownock.im.callback;

import java.util.Map;

public class AnIMMessageCallbackData {
    private final String msgId, from, message;
    private final Map<String, String> customData;
    private final long timestamp;

    public AnIMMessageCallbackData(String msgId, String from, String message, Map<String, String> customData, long timestamp) {
        this.msgId = msgId;
        this.from = from;
        this.message = message;
        this.customData = customData;
        this.timestamp = timestamp;
    }

    public String getMsgId() { return msgId; }
    public String getFrom() { return from; }
    public String getMessage() { return message; }
    public Map<String, String> getCustomData() { return customData; }
    public long getTimestamp() { return timestamp; }
}
