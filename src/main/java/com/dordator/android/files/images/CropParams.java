package com.dordator.android.files.images;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * 剪切参数: 输出文件 uri (缓存目录下), 是否剪切, 是否压缩
 */
public class CropParams {

    /** 剪切图片的缓存目录, CropHelper.clearCacheDir 清空它 */
    static File cacheDir;

    public Uri uri;
    public boolean enable = true;
    public boolean compress = false;

    public CropParams(Context context) {
        File base = context.getExternalCacheDir();
        cacheDir = new File(base != null ? base : context.getCacheDir(), "cropper");
        refreshUri();
    }

    /** 每次选图前换一个新的输出文件 */
    public void refreshUri() {
        cacheDir.mkdirs();
        uri = Uri.fromFile(new File(cacheDir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
