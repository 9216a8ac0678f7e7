package com.dordator.android.files.images;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照(128)、相册(127)、剪切(129)的 Intent 和结果处理
 */
public class CropHelper {

    public static final int REQUEST_GALLERY = 127;
    public static final int REQUEST_CAMERA = 128;
    public static final int REQUEST_CROP = 129;

    public static Intent buildCameraIntent(CropParams params) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static Intent buildGalleryIntent(CropParams params) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    static Intent buildCropIntent(Uri source, CropParams params) {
        return new Intent("com.android.camera.action.CROP")
                .setDataAndType(source, "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra("crop", "true")
                .putExtra("aspectX", 1)
                .putExtra("aspectY", 1)
                .putExtra("outputX", 300)
                .putExtra("outputY", 300)
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra("outputFormat", "JPEG")
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /** 处理 127/128/129 的结果, 其他请求码忽略 */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null || (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA && requestCode != REQUEST_CROP)) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onCancel();
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onFailed("CropParams is null");
            return;
        }
        if (requestCode == REQUEST_CROP) {
            handler.onPhotoCropped(params.uri);
        } else if (requestCode == REQUEST_CAMERA) {
            if (params.enable) {
                handler.handleIntent(buildCropIntent(params.uri, params), REQUEST_CROP);
            } else {
                handler.onPhotoCropped(params.uri);
            }
        } else if (data == null || data.getData() == null) {
            handler.onFailed("No image picked");
        } else if (params.enable) {
            handler.handleIntent(buildCropIntent(data.getData(), params), REQUEST_CROP);
        } else {
            handler.onPhotoCropped(data.getData());
        }
    }

    /** 删除剪切缓存目录中的文件 */
    public static void clearCacheDir() {
        File[] files = CropParams.cacheDir == null ? null : CropParams.cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
