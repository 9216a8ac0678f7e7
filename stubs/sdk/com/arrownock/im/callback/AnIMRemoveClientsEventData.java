// Stand-in for the Arrownock IM SDK: clients were removed from a topic.
package com.arrownock.im.callback;

public class AnIMRemoveClientsEventData {
    private final String eventId, topicId, from;
    private final long timestamp;

    public AnIMRemoveClientsEventData(String eventId, String topicId, String from, long timestamp) {
        this.eventId = eventId;
        this.topicId = topicId;
        this.from = from;
        this.timestamp = timestamp;
    }

    public String getEventId() { return eventId; }
    public String getTopicId() { return topicId; }
    public String getFrom() { return from; }
    public long getTimestamp() { return timestamp; }
}
