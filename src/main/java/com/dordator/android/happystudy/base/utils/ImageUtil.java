/*
 * Loads images into ImageViews off the main thread: a three-thread pool fetches them, a 16 MB LRU
 * cache keyed by URL keeps the decoded bitmaps, and a main-thread Handler sets the result only if
 * the view's tag still matches. fetch downloads http URLs and decodes anything else as a local
 * file path. Both paths use two decode passes, reading the size first and then picking a
 * power-of-two sample so the longest side is near MAX_SIDE. The photo helpers turn images upright
 * by their EXIF tag and save them as JPEG; the upload list is written out as a JSON array of
 * paths.
 */
package com.dordator.android.happystudy.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.dordator.android.core.LogUtil;
import com.dordator.android.happystudy.models.ImageUploadModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片工具：把网络（或本地）图片异步显示到 ImageView，拍照图片的旋转、压缩保存，上传图片列表转 JSON。
 */
public class ImageUtil {

    /** 解码时图片长边不超过这个值 */
    private static final int MAX_SIDE = 1280;

    /**
     * At most three images load at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capacity is counted in bytes of pixel data, not entries: a 1280x960 ARGB_8888 bitmap takes
     * 4,915,200 bytes, so about three of that size fit.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** 头像：圆形显示 */
    public static void ShowHeader(ImageView view, String url) {
        load(view, url, true);
    }

    /** 内容图片 */
    public static void ShowIamge(ImageView view, String url) {
        load(view, url, false);
    }

    private static void load(final ImageView view, final String url, final boolean round) {
        // The tag is set before anything else, including for a null URL, so an older pending load
        // for this view fails the tag check and is dropped.
        view.setTag(url);
        // Round and square displays share one cache entry per URL, because the rounding happens
        // only at display time.
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            show(view, cached, round);
            return;
        }
        // A null URL leaves whatever image the view already shows.
        if (url == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                // On failure nothing is cached, so the next request for the same URL tries again.
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 列表行被复用时，只显示这个 View 最后请求的图片
                        if (url.equals(view.getTag())) {
                            show(view, bitmap, round);
                        }
                    }
                });
            }
        });
    }

    private static void show(ImageView view, Bitmap bitmap, boolean round) {
        if (round) {
            // The circle is a drawable that wraps the bitmap, so the cached bitmap itself stays
            // square.
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
            drawable.setCircular(true);
            view.setImageDrawable(drawable);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    private static Bitmap fetch(String url) {
        // Only the prefix is checked: "https" URLs also count as network, and any other string is
        // treated as a file path.
        if (!url.startsWith("http")) {
            return decode(new File(url));
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Reads until read returns -1 at end of stream; the buffer is never empty, so read
                // never returns 0 here.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                byte[] data = out.toByteArray();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A bounds-only pass fills outWidth and outHeight without allocating pixels, so
                // the sample size is known before the real decode.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                opts.inSampleSize = sampleSize(opts);
                opts.inJustDecodeBounds = false;
                // Returns null when the bytes are not an image BitmapFactory can decode.
                return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            // Only IOException is caught; timeouts and HTTP errors raised from getInputStream fall
            // in here.
            LogUtil.e("image " + url + ": " + e);
            return null;
        }
    }

    private static Bitmap decode(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // For a missing or unreadable file the bounds stay at -1, sampleSize returns 1, and the
        // second decode returns null.
        BitmapFactory.decodeFile(file.getPath(), opts);
        opts.inSampleSize = sampleSize(opts);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }

    private static int sampleSize(BitmapFactory.Options opts) {
        int size = 1;
        // The size doubles while the longest side is still above MAX_SIDE: 4000x3000 gives 4000 >
        // 1280, then 2000 > 1280, then 1000, so 4, and the image decodes at 1000x750.
        while (Math.max(opts.outWidth, opts.outHeight) / size > MAX_SIDE) {
            size *= 2;
        }
        return size;
    }

    /** 解码照片并按 EXIF 方向转正 */
    public static Bitmap getRotingImage(File file) {
        Bitmap bitmap = decode(file);
        if (bitmap == null) {
            return null;
        }
        // Flipped and transposed orientations, like NORMAL, fall through with degree 0 and are
        // returned as decoded.
        int degree = 0;
        try {
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            // If EXIF cannot be read, the bitmap is still returned, just not rotated.
            LogUtil.e("exif " + file + ": " + e);
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new rotated bitmap, so a 90° turn makes 1000x750 into 750x1000; true turns on
        // filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 存成 dir/fileName 的 JPEG 并返回该文件；recycle 为 true 时保存后回收 bitmap */
    public static File saveBmpToSd(String dir, Bitmap bitmap, String fileName, int quality, boolean recycle) {
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // quality is the JPEG quality passed to compress, 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtil.e("saveBmpToSd " + file, e);
            return null;
        } finally {
            // Recycling sits in finally, so it also happens on the failure path; the caller must
            // not use the bitmap afterwards.
            if (recycle) {
                bitmap.recycle();
            }
        }
        return file;
    }

    /** 图片路径的 JSON 数组，跳过末尾的“添加”占位项 */
    public static String imagesToJsonStr(List<ImageUploadModel> list) {
        JSONArray array = new JSONArray();
        for (ImageUploadModel model : list) {
            // Any item flagged as add is skipped, wherever it sits in the list, not only at the
            // end.
            if (!model.isAdd()) {
                array.add(model.getUrl());
            }
        }
        return array.toJSONString();
    }
}
