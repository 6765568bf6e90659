/*
 * Starts either the camera or the gallery picker for an Activity. For the camera it first creates
 * an empty JPEG in the pictures folder, gives the camera app a content Uri for it and keeps the
 * path, so after onActivityResult the caller reads the photo from getmCurrentPhotoPath. For the
 * gallery the picked image Uri arrives in the result Intent.
 */
package com.talledex.rsworker.views.uploadImg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.talledex.rsworker.utils.OtherUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照或从系统相册选图，结果回到 activity 的 onActivityResult
 */
public class CapturePhoto {
    /**
     * Must match the FileProvider authority declared for the app, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.talledex.rsworker.provider";

    private Activity activity;
    // 最近一次拍照的文件路径
    private String mCurrentPhotoPath;

    public CapturePhoto(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param type        1 拍照，2 系统相册
     * @param requestCode 请求码
     */
    public void dispatchTakePictureIntent(int type, int requestCode) {
        // Any type other than 1 or 2 does nothing and starts no activity.
        if (type == 1) {
            File photoFile;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                Toast.makeText(activity, "无法创建图片文件", Toast.LENGTH_SHORT).show();
                return;
            }
            // A content Uri is used because file Uris cannot be shared with other apps on newer
            // Android versions.
            Uri photoUri = FileProvider.getUriForFile(activity, AUTHORITY, photoFile);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Lets the camera app write into the file behind the Uri.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(takePictureIntent, requestCode);
        } else if (type == 2) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(pickIntent, requestCode);
        }
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        // createTempFile adds a random part after the prefix, so two photos in the same second
        // still get different names.
        File image = File.createTempFile("IMG_" + timeStamp + "_", ".jpg", OtherUtils.getImageFileLocation());
        // Overwritten on every camera request, so only the latest photo path is kept, and only in
        // memory.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public String getmCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }
}
