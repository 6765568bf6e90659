// Stand-in for the pizidea image picker library's UilImgLoader (not served by any registry).
package com.pizidea.imagepicker;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Hands the image on to Universal-Image-Loader (initialised by the application) with its default
 * options. A local path is given as a file:// uri; a uri with a scheme goes as it is.
 */
public class UilImgLoader implements ImgLoader {

    @Override
    public void onPresentImage(ImageView imageView, String imageUri, int size) {
        String uri = imageUri.contains("://") ? imageUri : "file://" + imageUri;
        ImageLoader.getInstance().displayImage(uri, imageView, new ImageSize(size, size));
    }
}
