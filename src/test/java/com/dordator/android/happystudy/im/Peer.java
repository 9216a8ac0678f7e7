/*
 * A second IM client for tests. It connects with the app's key as client_<userId> and sends as a
 * seeded user through its public im field. It records every message, binary, topic message and
 * topic binary delivered to it in got, in arrival order. card builds the same extra map the app
 * attaches to its own messages, so the app under test reads the sender's name, picture and ids
 * from it.
 */
package com.dordator.android.happystudy.im;

import com.arrownock.im.AnIM;
import com.arrownock.im.callback.AnIMBinaryCallbackData;
import com.arrownock.im.callback.AnIMCallbackAdapter;
import com.arrownock.im.callback.AnIMMessageCallbackData;
import com.arrownock.im.callback.AnIMTopicBinaryCallbackData;
import com.arrownock.im.callback.AnIMTopicMessageCallbackData;
import com.dordator.android.happystudy.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The other side of a chat in tests: another user's app client on the IM stand-in hub; keeps what reaches it. */
public class Peer extends AnIMCallbackAdapter {
    public final AnIM im;
    public final List<Object> got = new ArrayList<>();
    /**
     * Stored as strings because the card map carries only strings.
     */
    private final String name, userId, userType;

    /** Connects as the seeded user's client_<userId>. */
    public Peer(int userId, String name, int userType) throws Exception {
        this.name = name;
        this.userId = "" + userId;
        this.userType = "" + userType;
        im = new AnIM(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.app_key));
        // The callback is set before connect, so a message delivered right after connecting is
        // still recorded.
        im.setCallback(this);
        im.connect("client_" + userId);
    }

    /** What the app sends with each message about its user (IMController.sendMessage). */
    public Map<String, String> card() {
        Map<String, String> m = new HashMap<>();
        m.put("name", name);
        // The photo path is derived from the user id: user 21 gives seed/p21.png, which the
        // message list test expects as that row's logo.
        m.put("photoUrl", "seed/p" + userId + ".png");
        m.put("userId", userId);
        m.put("userType", userType);
        m.put("fromId", userId);
        return m;
    }

    public Map<String, String> topicCard(String topicName) {
        // Same fields as card plus the topic name, for messages sent to a topic.
        Map<String, String> m = card();
        m.put("topic_name", topicName);
        return m;
    }

    @Override
    public void receivedMessage(AnIMMessageCallbackData d) {
        // The raw callback data is kept; tests mostly check only how many items got holds.
        got.add(d);
    }

    @Override
    public void receivedBinary(AnIMBinaryCallbackData d) {
        got.add(d);
    }

    @Override
    public void receivedTopicMessage(AnIMTopicMessageCallbackData d) {
        got.add(d);
    }

    @Override
    public void receivedTopicBinary(AnIMTopicBinaryCallbackData d) {
        got.add(d);
    }
}
