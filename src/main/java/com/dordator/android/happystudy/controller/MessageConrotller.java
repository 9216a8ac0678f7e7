/*
 * Holds a context, a client id and a Handler for one client, and declares a callback that hands
 * back a list of Message objects.
 */
package com.dordator.android.happystudy.controller;

import android.content.Context;
import android.os.Handler;

import com.dordator.android.happystudy.im.bean.Message;

import java.util.List;

/**
 * 消息控制器
 */

public class MessageConrotller {


    private Context mContext;
    private String curentClientId;
    private Handler handler;
    public MessageConrotller(Context context,String clientId){
        mContext=context;
        curentClientId=clientId;
        // Handler() binds to the constructing thread's Looper, which that thread must already
        // have.
        handler=new Handler();
    }



    public interface ResultListCallBack{
        void onResult(List<Message> data);
    }


}
