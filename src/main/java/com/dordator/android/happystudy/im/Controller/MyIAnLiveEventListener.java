/*
 * Implements each live audio and video session callback with an empty body, so invitations,
 * errors, remote party connects and disconnects, audio and video state changes, and video view or
 * size events are all accepted and ignored. The constructor only stores the Context it is given.
 */
package com.dordator.android.happystudy.im.Controller;

import android.content.Context;

import com.arrownock.exception.ArrownockException;
import com.arrownock.live.AudioState;
import com.arrownock.live.IAnLiveEventListener;
import com.arrownock.live.LocalVideoView;
import com.arrownock.live.VideoState;
import com.arrownock.live.VideoView;

import java.util.Date;

public class MyIAnLiveEventListener implements IAnLiveEventListener {

    private Context ct;

    public MyIAnLiveEventListener(Context ct){
        this.ct=ct;
    }

    @Override
    public void onError(String partyId, ArrownockException e) {

    }

    /**
     * Receiving an invitation starts nothing here: the validity flag, session id, caller id, type
     * and timestamp are all discarded.
     */
    @Override
    public void onReceivedInvitation(boolean isValid, String sessionId, String clientId, String type, Date createdAt) {

    }

    @Override
    public void onRemotePartyConnected(String partyId) {

    }

    @Override
    public void onRemotePartyDisconnected(String partyId) {

    }

    @Override
    public void onRemotePartyAudioStateChanged(String partyId, AudioState audioState) {

    }

    @Override
    public void onRemotePartyVideoViewReady(String partyId, VideoView videoView) {

    }

    @Override
    public void onLocalVideoViewReady(LocalVideoView localVideoView) {

    }

    @Override
    public void onLocalVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onRemotePartyVideoStateChanged(String partyId, VideoState videoState) {

    }

    @Override
    public void onRemotePartyVideoSizeChanged(String partyId, int width, int height) {

    }

}
