/*
 * Shows an image from a URL in an ImageView through the shared ImageLoader instance.
 */
package com.talledex.rsworker.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageUtils {

    /**
     * 把网络图片（或 file:// 本地图片）显示到 ImageView，使用应用里初始化好的 ImageLoader
     */
    public static void withUrlInfoImage(Context context, String url, ImageView imageView) {
        // Loading happens inside the loader, so this returns before the image appears.
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
