// Stand-in for the Arrownock IM SDK: a text message received in a topic.
package com.arrownock.im.callback;

import java.util.Map;

public class AnIMTopicMessageCallbackData {
    private final String msgId, topic, from, message;
    private final Map<String, String> customData;
    private final long timestamp;

    public AnIMTopicMessageCallbackData(String msgId, String topic, String from, String message, Map<String, String> customData, long timestamp) {
        this.msgId = msgId;
        this.topic = topic;
        this.from = from;
        this.message = message;
        this.customData = customData;
        this.timestamp = timestamp;
    }

    public String getMsgId() { return msgId; }
    public String getTopic() { return topic; }
    public String getFrom() { return from; }
    public String getMessage() { return message; }
    public Map<String, String> getCustomData() { return customData; }
    public long getTimestamp() { return timestamp; }
}
