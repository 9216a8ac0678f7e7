package com.dordator.android.happystudy.activitys.comm;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.dordator.android.files.images.CropHandler;
import com.dordator.android.files.images.CropHelper;
import com.dordator.android.happystudy.base.BaseAppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 拍照和选图的基类。
 * takePic：实现 CropHandler 的子类经 CropHelper 拍照（结果到 onPhotoCropped），其余子类的照片存进缓存目录后交给 takeSuccess。
 * selectPic：从相册选一张或多张，结果以 REQUEST_IMAGE 回到 onActivityResult，
 * 本类先把选中的图存成本地文件，路径列表放进结果的 "select_result"，子类在 super.onActivityResult 之后读取。
 */
public abstract class BaseTackPhotoActivity extends BaseAppActivity {

    /** 相册选图的请求码（避开 BaseAppActivity 的 1 与 CropHelper 的 127-129） */
    public static final int REQUEST_IMAGE = 2;
    private static final int REQUEST_CAMERA = 3;
    private static final String SELECT_RESULT = "select_result";

    /** 未经 CropHelper 的拍照输出文件 */
    private String cameraPath;

    protected void takePic() {
        if (this instanceof CropHandler) {
            CropHandler handler = (CropHandler) this;
            handler.handleIntent(CropHelper.buildCameraIntent(handler.getCropParams()), CropHelper.REQUEST_CAMERA);
            return;
        }
        File file = new File(cacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        cameraPath = file.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    protected void selectPic(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    /** 拍照成功（非 CropHandler 子类），imagePath 为照片的本地路径；子类覆盖时先调 super */
    public void takeSuccess(String imagePath) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this instanceof CropHandler) {
            CropHelper.handleResult((CropHandler) this, requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraPath != null) {
            takeSuccess(cameraPath);
        }
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && !data.hasExtra(SELECT_RESULT)) {
            data.putStringArrayListExtra(SELECT_RESULT, pickedPaths(data));
        }
    }

    /** 相册返回的图（一张在 getData，多张在 ClipData）：file 直接取路径，其它复制进缓存目录 */
    private ArrayList<String> pickedPaths(Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            if ("file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
                continue;
            }
            File file = new File(cacheDir(), "pick_" + System.currentTimeMillis() + "_" + i + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                paths.add(file.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return paths;
    }

    private File cacheDir() {
        File dir = getExternalCacheDir();
        return dir != null ? dir : getCacheDir();
    }

    /** 按不小于 width×height 的最大缩小倍数（2 的幂）解码，作缩略图；解不出时为 null */
    public static Bitmap getBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
