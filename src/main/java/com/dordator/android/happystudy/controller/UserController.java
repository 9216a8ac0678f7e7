/*
 * Keeps the local FriendModel table in step with the server and reads it back. initContractsToDb
 * posts the stored user id, replaces every stored contact with the rows of the reply, then signals
 * its callback. getContracts loads all rows on a worker thread and delivers them on the thread
 * that called it. Both report through ResultListCallBack, whose data is null after a write and the
 * list of rows after a read.
 */
package com.dordator.android.happystudy.controller;

import android.content.Context;
import android.os.Handler;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.FriendModel;
import com.dordator.android.http.EGRequestParams;

import java.util.List;

/**
 * 用户控制器
 */

public class UserController {
  private Context mContext;

    public UserController(Context context){
        mContext=context;
    }

    /**
     * 从后台获得联系人并且写到数据库
     */
    public void initContractsToDb() {
        initContractsToDb(null);
    }

    /**
     * 写完后调用 written（可为 null）
     */
    public void initContractsToDb(final ResultListCallBack written) {

        EGRequestParams params = new EGRequestParams();
        int userId = SpfHelper.getInstance(mContext).getMyUserId();
        params.addBodyParameter("id", "" + userId);

        HttpUtil.postNoProcess(UrlConfig.CONTRACT_LIST, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONArray jsonArray = JSON.parseArray(response);
                // Rows are deleted before the parse result is checked, so a reply that parses to
                // null leaves the table empty.
                deleteAll();
                if (jsonArray != null) {
                    for(int i=0;i<jsonArray.size();i++){
                        JSONObject obj=jsonArray.getJSONObject(i);
                        FriendModel model=new FriendModel();
                       model= model.getModelByJsonObj(obj);
                        model.update();
                    }

                }
                if (written != null) {
                    // The callback gets null, not the rows; read them back with getContracts.
                    written.onResult(null);
                }
            }

            @Override
            public void complete(String response) {

            }
        });

    }

    //获取联系人
    public void getContracts(final ResultListCallBack callBack){
        // Created on the caller's thread so the result is posted back there; that thread needs a
        // Looper.
        final Handler handler=new Handler();
        new Thread(new Runnable() {
            public void run() {
                final List<FriendModel> models= new Select()
                        .from(FriendModel.class).execute();
                handler.post(new Runnable() {
                    public void run() {
                        if (callBack != null) {
                            callBack.onResult(models);
                        }

                    }
                });
            }
        }).start();
    }
    //删除
    private void deleteAll(){
        new Delete().from(FriendModel.class).execute();
    }



    public interface ResultListCallBack {
        void onResult(Object data);
    }

}
