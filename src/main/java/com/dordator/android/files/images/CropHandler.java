package com.dordator.android.files.images;

import android.content.Intent;
import android.net.Uri;

/**
 * 拍照/选图/剪切的回调; handleIntent 用 startActivityForResult 启动 CropHelper 给出的 Intent
 */
public interface CropHandler {

    CropParams getCropParams();

    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    void handleIntent(Intent intent, int requestCode);
}
