// Stand-in for the Arrownock IM SDK: the client callbacks, each a no-op until overridden.
package com.arrownock.im.callback;

public class AnIMCallbackAdapter {
    public void messageSent(AnIMMessageSentCallbackData data) {}
    public void receivedRemoveClientsFromTopicEvent(AnIMRemoveClientsEventData data) {}
    public void receivedBinary(AnIMBinaryCallbackData data) {}
    public void receivedMessage(AnIMMessageCallbackData data) {}
    public void receivedNotice(AnIMNoticeCallbackData data) {}
    public void receivedReadACK(AnIMReadACKCallbackData data) {}
    public void receivedReceiveACK(AnIMReceiveACKCallbackData data) {}
    public void receivedTopicBinary(AnIMTopicBinaryCallbackData data) {}
    public void receivedTopicMessage(AnIMTopicMessageCallbackData data) {}
    public void statusUpdate(AnIMStatusUpdateCallbackData data) {}
}
