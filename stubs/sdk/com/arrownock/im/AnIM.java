// Stand-in for the Arrownock IM SDK: clients of one process talk through an in-process hub; callbacks run on the main looper.
package com.arrownock.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.arrownock.exception.ArrownockException;
import com.arrownock.im.callback.AnIMBinaryCallbackData;
import com.arrownock.im.callback.AnIMCallbackAdapter;
import com.arrownock.im.callback.AnIMMessageCallbackData;
import com.arrownock.im.callback.AnIMMessageSentCallbackData;
import com.arrownock.im.callback.AnIMStatusUpdateCallbackData;
import com.arrownock.im.callback.AnIMTopicBinaryCallbackData;
import com.arrownock.im.callback.AnIMTopicMessageCallbackData;
import com.arrownock.im.callback.IAnIMHistoryCallback;
import com.arrownock.im.callback.IAnIMPushBindingCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public class AnIM {
    /** Error code of the OFFLINE status sent to a client when another one connects with its client id. */
    private static final int KICKED_OFF = 3105;
    private static final int NOT_CONNECTED = 3101;
    private static final int INVALID_ARGUMENT = 3001;

    // Hub state, shared by every client of the process. It starts afresh when a new Application
    // shows up (each Robolectric test has its own).
    private static Context hubApp;
    private static final Map<String, AnIM> online = new HashMap<>();
    private static final Map<String, Set<String>> topics = new HashMap<>();
    private static final Map<String, List<AnIMMessage>> offline = new HashMap<>();
    private static final Map<String, List<AnIMMessage>> offlineTopic = new HashMap<>();
    private static final Map<String, List<AnIMMessage>> history = new HashMap<>();
    private static final Map<String, String> pushBindings = new HashMap<>();
    /** The members the backend sets for a topic (client ids); kept across hub restarts. */
    private static Function<String, Collection<String>> topicMembers;

    private final Set<String> synced = new HashSet<>();
    private AnIMCallbackAdapter callback;
    private String clientId;

    public AnIM(Context ctx, String appKey) throws ArrownockException {
        if (appKey == null || appKey.length() == 0) {
            throw new ArrownockException("appKey is empty", INVALID_ARGUMENT);
        }
        synchronized (AnIM.class) {
            Context app = ctx.getApplicationContext();
            if (app != hubApp) {
                hubApp = app;
                online.clear();
                topics.clear();
                offline.clear();
                offlineTopic.clear();
                history.clear();
                pushBindings.clear();
            }
        }
    }

    /** Hands the hub the backend's topic membership: who belongs to a topic besides those who have talked in it. */
    public static void setTopicMembers(Function<String, Collection<String>> members) {
        topicMembers = members;
    }

    public void setCallback(AnIMCallbackAdapter callback) {
        this.callback = callback;
    }

    /** Goes ONLINE; a client already connected under the same id goes OFFLINE with code 3105. */
    public void connect(String clientId) throws ArrownockException {
        if (clientId == null || clientId.length() == 0) {
            throw new ArrownockException("clientId is empty", INVALID_ARGUMENT);
        }
        AnIM kicked;
        synchronized (AnIM.class) {
            if (this.clientId != null && online.get(this.clientId) == this) {
                online.remove(this.clientId);
            }
            kicked = online.put(clientId, this);
            this.clientId = clientId;
        }
        if (kicked != null && kicked != this) {
            kicked.status(AnIMStatus.OFFLINE,
                    new ArrownockException("Client " + clientId + " connected from another device", KICKED_OFF));
        }
        status(AnIMStatus.ONLINE, null);
    }

    public void disconnect() throws ArrownockException {
        boolean was;
        synchronized (AnIM.class) {
            was = isOnline();
            if (was) {
                online.remove(clientId);
            }
        }
        if (was) {
            status(AnIMStatus.OFFLINE, null);
        }
    }

    public boolean isOnline() {
        synchronized (AnIM.class) {
            return clientId != null && online.get(clientId) == this;
        }
    }

    public String sendMessage(String toClientId, String text, Map<String, String> customData, boolean receiveAck)
            throws ArrownockException {
        // receiveAck is ignored in this stub, so no receive acknowledgement is ever reported; the
        // Arrownock SDK requests one when it is true.
        return send(toClientId, null, text, null, null, customData);
    }

    public String sendBinary(String toClientId, byte[] data, String fileType, Map<String, String> customData,
            boolean receiveAck) throws ArrownockException {
        return send(toClientId, null, null, data, fileType, customData);
    }

    public String sendMessageToTopic(String topicId, String text, Map<String, String> customData)
            throws ArrownockException {
        return send(null, topicId, text, null, null, customData);
    }

    public String sendBinaryToTopic(String topicId, byte[] data, String fileType, Map<String, String> customData)
            throws ArrownockException {
        return send(null, topicId, null, data, fileType, customData);
    }

    private String send(String to, String topicId, String text, byte[] data, String fileType,
            Map<String, String> customData) throws ArrownockException {
        if (to == null && topicId == null) {
            throw new ArrownockException("No receiver", INVALID_ARGUMENT);
        }
        final String from = clientId;
        Function<String, Collection<String>> backend = topicMembers;
        Collection<String> setMembers = topicId == null || backend == null ? Collections.<String>emptyList() : backend.apply(topicId);
        final AnIMMessage m = new AnIMMessage(UUID.randomUUID().toString(), topicId, from, text, data, fileType,
                customData == null ? null : new HashMap<>(customData), System.currentTimeMillis());
        synchronized (AnIM.class) {
            if (!isOnline()) {
                throw new ArrownockException("Not connected", NOT_CONNECTED);
            }
            Set<String> receivers = new LinkedHashSet<>();
            if (topicId == null) {
                receivers.add(to);
            } else {
                // The members of a topic are the ones the backend sets and the clients that have talked in it.
                Set<String> members = topics.get(topicId);
                if (members == null) {
                    topics.put(topicId, members = new LinkedHashSet<>());
                }
                members.add(from);
                receivers.addAll(members);
                receivers.addAll(setMembers);
                receivers.remove(from);
            }
            add(history, from, m);
            for (String r : receivers) {
                add(history, r, m);
                final AnIM peer = online.get(r);
                if (peer == null) {
                    add(topicId == null ? offline : offlineTopic, r, m);
                } else {
                    post(new Runnable() {
                        public void run() {
                            peer.deliver(m);
                        }
                    });
                }
            }
        }
        final AnIMCallbackAdapter cb = callback;
        if (cb != null) {
            post(new Runnable() {
                public void run() {
                    cb.messageSent(new AnIMMessageSentCallbackData(m.getMsgId()));
                }
            });
        }
        return m.getMsgId();
    }

    private void deliver(AnIMMessage m) {
        if (callback == null) {
            return;
        }
        if (m.getTopicId() == null && m.getFileType() == null) {
            callback.receivedMessage(new AnIMMessageCallbackData(m.getMsgId(), m.getFrom(), m.getMessage(),
                    m.getCustomData(), m.getTimestamp()));
        } else if (m.getTopicId() == null) {
            callback.receivedBinary(new AnIMBinaryCallbackData(m.getMsgId(), m.getFrom(), m.getContent(),
                    m.getFileType(), m.getCustomData(), m.getTimestamp()));
        } else if (m.getFileType() == null) {
            callback.receivedTopicMessage(new AnIMTopicMessageCallbackData(m.getMsgId(), m.getTopicId(), m.getFrom(),
                    m.getMessage(), m.getCustomData(), m.getTimestamp()));
        } else {
            callback.receivedTopicBinary(new AnIMTopicBinaryCallbackData(m.getMsgId(), m.getTopicId(), m.getFrom(),
                    m.getContent(), m.getFileType(), m.getCustomData(), m.getTimestamp()));
        }
    }

    /** Direct messages that reached clientId while it was offline, oldest pages first; each page newest first. */
    public void getOfflineHistory(String clientId, int limit, IAnIMHistoryCallback cb) {
        takeOffline(offline, clientId, limit, cb);
    }

    public void getOfflineTopicHistory(String clientId, int limit, IAnIMHistoryCallback cb) {
        takeOffline(offlineTopic, clientId, limit, cb);
    }

    private void takeOffline(Map<String, List<AnIMMessage>> box, String clientId, int limit, IAnIMHistoryCallback cb) {
        List<AnIMMessage> page = new ArrayList<>();
        int left;
        synchronized (AnIM.class) {
            List<AnIMMessage> list = box.get(clientId);
            if (list != null) {
                List<AnIMMessage> head = list.subList(0, Math.min(Math.max(limit, 0), list.size()));
                page.addAll(head);
                head.clear();
            }
            left = list == null ? 0 : list.size();
        }
        Collections.reverse(page);
        answer(cb, page, left);
    }

    /**
     * The history of clientId (sent and received, direct and topic) that this client has not synced
     * yet, newest first, limit at a time; ts > 0 keeps only messages older than ts.
     */
    public void syncHistory(String clientId, int limit, long ts, IAnIMHistoryCallback cb) {
        List<AnIMMessage> page = new ArrayList<>();
        int left = 0;
        synchronized (AnIM.class) {
            List<AnIMMessage> list = history.get(clientId);
            for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
                AnIMMessage m = list.get(i);
                if ((ts > 0 && m.getTimestamp() >= ts) || synced.contains(m.getMsgId())) {
                    continue;
                }
                if (page.size() < limit) {
                    page.add(m);
                    synced.add(m.getMsgId());
                } else {
                    left++;
                }
            }
        }
        answer(cb, page, left);
    }

    public void bindAnPushService(String anId, String appKey, String clientId) throws ArrownockException {
        if (anId == null || clientId == null) {
            throw new ArrownockException("anId and clientId are required", INVALID_ARGUMENT);
        }
        synchronized (AnIM.class) {
            pushBindings.put(clientId, anId);
        }
    }

    public void bindAnPushService(String anId, String appKey, String clientId, IAnIMPushBindingCallback cb) {
        try {
            bindAnPushService(anId, appKey, clientId);
            binding(cb, null);
        } catch (ArrownockException e) {
            binding(cb, e);
        }
    }

    public void unbindAnPushService(String clientId, IAnIMPushBindingCallback cb) {
        boolean had;
        synchronized (AnIM.class) {
            had = clientId != null && pushBindings.remove(clientId) != null;
        }
        binding(cb, had ? null : new ArrownockException("No push binding for " + clientId, INVALID_ARGUMENT));
    }

    private void status(final AnIMStatus s, final ArrownockException e) {
        final AnIMCallbackAdapter cb = callback;
        if (cb != null) {
            post(new Runnable() {
                public void run() {
                    cb.statusUpdate(new AnIMStatusUpdateCallbackData(s, e));
                }
            });
        }
    }

    private static void answer(final IAnIMHistoryCallback cb, final List<AnIMMessage> page, final int left) {
        post(new Runnable() {
            public void run() {
                cb.onSuccess(page, left);
            }
        });
    }

    private static void binding(final IAnIMPushBindingCallback cb, final ArrownockException e) {
        post(new Runnable() {
            public void run() {
                if (e == null) {
                    cb.onSuccess();
                } else {
                    cb.onError(e);
                }
            }
        });
    }

    private static void add(Map<String, List<AnIMMessage>> map, String key, AnIMMessage m) {
        List<AnIMMessage> list = map.get(key);
        if (list == null) {
            map.put(key, list = new ArrayList<>());
        }
        list.add(m);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
