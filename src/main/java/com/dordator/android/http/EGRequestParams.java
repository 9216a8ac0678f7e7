/*
 * Holds request fields as name/value pairs in insertion order. HttpUtils reads them directly from
 * the package-private list and sends a form body or a multipart upload depending on whether any
 * value is a File.
 */
package com.dordator.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数: 文本参数, 以及上传的文件 (有文件时以 multipart/form-data 发送)
 */
public class EGRequestParams {

    /** 按加入顺序保存的参数, 值为 String 或 File */
    final List<Object[]> params = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        params.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        params.add(new Object[]{name, file});
    }

    /** 同一个名字下上传多个文件 */
    public void addBodyParameter(String name, File[] files) throws FileNotFoundException {
        // Every file is checked before any is added, so one missing file leaves the list
        // unchanged.
        for (File file : files) {
            if (file == null || !file.isFile()) {
                throw new FileNotFoundException(String.valueOf(file));
            }
        }
        for (File file : files) {
            addBodyParameter(name, file);
        }
    }

    boolean hasFile() {
        // A single File anywhere in the list is enough to switch a POST to multipart.
        for (Object[] p : params) {
            if (p[1] instanceof File) return true;
        }
        return false;
    }
}
