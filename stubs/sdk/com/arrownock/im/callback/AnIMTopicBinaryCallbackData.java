// Stand-in for the Arrownock IM SDK: binary data received in a topic.
package com.arrownock.im.callback;

import java.util.Map;

public class AnIMTopicBinaryCallbackData {
    private final String msgId, topic, from, fileType;
    private final byte[] content;
    private final Map<String, String> customData;
    private final long timestamp;

    public AnIMTopicBinaryCallbackData(String msgId, String topic, String from, byte[] content, String fileType, Map<String, String> customData, long timestamp) {
        this.msgId = msgId;
        this.topic = topic;
        this.from = from;
        this.content = content;
        this.fileType = fileType;
        this.customData = customData;
        this.timestamp = timestamp;
    }

    public String getMsgId() { return msgId; }
    public String getTopic() { return topic; }
    public String getFrom() { return from; }
    public byte[] getContent() { return content; }
    public String getFileType() { return fileType; }
    public Map<String, String> getCustomData() { return customData; }
    public long getTimestamp() { return timestamp; }
}
