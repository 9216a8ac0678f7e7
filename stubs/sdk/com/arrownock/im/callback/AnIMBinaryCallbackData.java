// Stand-in for the Arrownock IM SDK: binary data received from one client.
package com.arrownock.im.callback;

import java.util.Map;

public class AnIMBinaryCallbackData {
    private final String msgId, from, fileType;
    private final byte[] content;
    private final Map<String, String> customData;
    private final long timestamp;

    public AnIMBinaryCallbackData(String msgId, String from, byte[] content, String fileType, Map<String, String> customData, long timestamp) {
        this.msgId = msgId;
        this.from = from;
        this.content = content;
        this.fileType = fileType;
        this.customData = customData;
        this.timestamp = timestamp;
    }

    public String getMsgId() { return msgId; }
    public String getFrom() { return from; }
    public byte[] getContent() { return content; }
    public String getFileType() { return fileType; }
    public Map<String, String> getCustomData() { return customData; }
    public long getTimestamp() { return timestamp; }
}
