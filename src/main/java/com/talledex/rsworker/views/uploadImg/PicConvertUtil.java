/*
 * Prepares images for upload. getPath turns a picked Uri into a file path; scale then decodes the
 * image at reduced size, turns it upright by its EXIF orientation and writes a new JPEG in the
 * cache directory, falling back to the original file when decoding or writing fails.
 */
package com.talledex.rsworker.views.uploadImg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片路径转换与上传前的压缩
 */
public class PicConvertUtil {
    // 压缩后长边不超过的像素
    private static final int MAX_SIDE = 1280;
    /**
     * JPEG quality passed to compress, on a 0 to 100 scale.
     */
    private static final int JPEG_QUALITY = 80;

    /**
     * content:// 或 file:// 的 Uri 转为文件路径，查不到时返回 null
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already carries the path; any other Uri is looked up through the DATA column.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // An empty result leaves path null.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 把图片缩小（长边不超过 MAX_SIDE，按拍摄方向摆正）后另存为 JPEG，返回新文件；
     * 不是图片时返回原文件
     */
    public static File scale(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until the long side fits: for 4000 px, 4000/2 = 2000 is still
        // over 1280 and 4000/4 = 1000 fits, so sampleSize is 4. For a non-image the size reads as
        // -1 and the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // decodeFile returns null when the file is missing or is not an image.
        if (bitmap == null) {
            return new File(path);
        }
        int degree = readDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // filter set to true smooths the rotated pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        FileOutputStream out = null;
        try {
            // Each call makes a new temp file in the cache directory.
            File file = File.createTempFile("upload_", ".jpg", context.getCacheDir());
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            return file;
        } catch (IOException e) {
            // 写不出压缩文件时上传原图
            return new File(path);
        } finally {
            // Recycled in finally on both paths; the returned File does not depend on the bitmap.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 照片 EXIF 中记录的旋转角度
     */
    private static int readDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three plain rotations are handled; mirrored orientations give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF data means no rotation.
            return 0;
        }
    }
}
