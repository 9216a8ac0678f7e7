// Stand-in for the Arrownock IM SDK: one stored message as history returns it.
package com.arrownock.im;

import java.util.Map;

public class AnIMMessage {
    private final String msgId, topicId, from, message, fileType;
    private final byte[] content;
    private final Map<String, String> customData;
    private final long timestamp;

    public AnIMMessage(String msgId, String topicId, String from, String message, byte[] content,
            String fileType, Map<String, String> customData, long timestamp) {
        this.msgId = msgId;
        this.topicId = topicId;
        this.from = from;
        this.message = message;
        this.content = content;
        this.fileType = fileType;
        this.customData = customData;
        this.timestamp = timestamp;
    }

    public String getMsgId() { return msgId; }
    public String getTopicId() { return topicId; }
    public String getFrom() { return from; }
    public String getMessage() { return message; }
    public byte[] getContent() { return content; }
    public String getFileType() { return fileType; }
    public Map<String, String> getCustomData() { return customData; }
    public long getTimestamp() { return timestamp; }
}
