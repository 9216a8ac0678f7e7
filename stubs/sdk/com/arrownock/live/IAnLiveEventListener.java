// Stand-in for the Arrownock live SDK: events of calls and their video views (the stand-in never raises them).
package com.arrownock.live;

import com.arrownock.exception.ArrownockException;

import java.util.Date;

public interface IAnLiveEventListener {
    void onError(String partyId, ArrownockException e);

    void onReceivedInvitation(boolean isValid, String sessionId, String clientId, String type, Date createdAt);

    void onRemotePartyConnected(String partyId);

    void onRemotePartyDisconnected(String partyId);

    void onRemotePartyAudioStateChanged(String partyId, AudioState state);

    void onRemotePartyVideoViewReady(String partyId, VideoView view);

    void onLocalVideoViewReady(LocalVideoView view);

    void onLocalVideoSizeChanged(int width, int height);

    void onRemotePartyVideoStateChanged(String partyId, VideoState state);

    void onRemotePartyVideoSizeChanged(String partyId, int width, int height);
}
