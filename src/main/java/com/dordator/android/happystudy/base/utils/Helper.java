/*
 * Static helpers that turn raw values into display text or icons, and split a delimited string or
 * a fastjson array into an ArrayList of strings.
 */
package com.dordator.android.happystudy.base.utils;

import com.alibaba.fastjson.JSONArray;
import com.dordator.android.happystudy.R;

import java.util.ArrayList;

public class Helper {

    /**
     * Returns text unless it is null or empty; then it returns the first extra argument, or "" if
     * none was given. For example, value(null) gives "" and value("", "-") gives "-".
     */
    public static String value(String text,String... show){
        String returnShow="";
        if(show!=null&&show.length>0){
            returnShow=show[0];
        }
        return text==null||text.length()==0?returnShow:text;
    }

    /**
     * Code 1 maps to the male label and 2 to the female label; 0, negatives and any other number
     * fall back to the unknown label.
     */
    public static String sexValue(int sex){

       String returnShow="未知";
        if(sex==1){
            returnShow="男";
        }else if(sex==2){
            returnShow="女";
        }
        return  returnShow;
    }

    public static  int sexResValue(int iSex){
        // Only code 2 picks the female icon; 1, 0 and any other value all get the male icon.
        return iSex == 2 ? R.drawable.icon_weman : R.drawable.icon_man;
    }

    /**
     * 说明：用指定字符裁切字符串
     * @param str
     * @param splitChar
     * @return
     */
    public static ArrayList<String> getList(String str,String splitChar)
    {
        ArrayList<String> list=new ArrayList<>();
        // String.split treats splitChar as a regular expression, so "." or "|" must be escaped. A
        // null str throws NullPointerException here.
        String[] s=str.split(splitChar);
        if(s!=null){
            for (String item:s){
                // Empty pieces are dropped, so "a,,b" split on "," gives [a, b] and a leading
                // separator adds nothing.
                if(!com.dordator.android.core.utils.StringUtils.isEmpty(item))
                list.add(item);
            }
        }

        return  list;
    }

    public static ArrayList<String> getList(JSONArray images) {
        ArrayList<String> list=new ArrayList<>();
        // Copies each element, in order, as a string through getString. An empty array gives an
        // empty list.
        for (int i=0;i<images.size();i++){
            String url=images.getString(i);
            list.add(url);
        }
        return list;
    }
}
