/*
 * Plain mutable bean with no logic; its three fields are read and written only through their
 * paired accessors.
 */
package com.dordator.android.happystudy.base;

/**
 * 接口回复的外层：{"state":200,"message":"...","data":...}。data 保留为 JSON 文本，由调用方再解析。
 */
public class ResultModel {
    private int state;
    /**
     * A String, not a typed object, so each caller can parse the payload into its own model type.
     */
    private String data;
    private String message;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
