// Stand-in for the pizidea image picker library's ImgLoader (not served by any registry).
package com.pizidea.imagepicker;

import android.widget.ImageView;

/**
 * Draws the image at a path into a view of the given size (pixels).
 */
public interface ImgLoader {
    void onPresentImage(ImageView imageView, String imageUri, int size);
}
