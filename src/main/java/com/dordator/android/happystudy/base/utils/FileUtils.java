/*
 * Byte-level file helpers. Each one catches IOException, logs it and returns null, so callers must
 * check for null rather than catch.
 */
package com.dordator.android.happystudy.base.utils;

import com.dordator.android.core.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * IM 收发图片用的文件读写。
 */
public class FileUtils {

    /** 读出整个文件，失败时返回 null */
    public static byte[] File2byte(String path) {
        try {
            // The whole file is loaded into memory at once, so it suits small files such as
            // images.
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            LogUtil.e("File2byte " + path, e);
            return null;
        }
    }

    /** 把 data 写成 dir/fileName，返回文件路径；失败时返回 null */
    public static String saveFileCache(byte[] data, String dir, String fileName) {
        File file = new File(dir, fileName);
        // The result of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
        // below throws and the method returns null.
        file.getParentFile().mkdirs();
        // An existing file of the same name is overwritten, and try-with-resources closes the
        // stream on both paths.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getPath();
        } catch (IOException e) {
            LogUtil.e("saveFileCache " + file, e);
            return null;
        }
    }
}
