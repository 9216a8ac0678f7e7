/*
 * Turns a JSON array of ids into AttionModel records of one type and stores each with update(); a
 * null or empty array stores nothing.
 */
package com.dordator.android.happystudy.controller;

import com.alibaba.fastjson.JSONArray;
import com.dordator.android.happystudy.models.AttionModel;

/**
 * 关注控制器
 */

public class AttionController {




    //初始化数据
    public void add(JSONArray attions,int type){



        if(attions!=null&&attions.size()>0){

            for(int i =0;i<attions.size();i++){
                long longId=attions.getLong(i);

                AttionModel attionModel=new AttionModel(longId,type);
                attionModel.update();
            }
        }
    }
}
