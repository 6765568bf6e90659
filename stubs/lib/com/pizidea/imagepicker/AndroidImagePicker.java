// Stand-in for the pizidea image picker library's AndroidImagePicker (not served by any registry).
package com.pizidea.imagepicker;

import com.pizidea.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's settings and the images chosen on ImagesGridActivity, shared by the screens.
 */
public class AndroidImagePicker {
    /** One image: a tap picks it and returns. */
    public static final int MODE_SINGLE = 0;
    /** Several images, ticked up to the limit and confirmed. */
    public static final int MODE_MULTI = 1;

    private static AndroidImagePicker instance;

    private int selectMode = MODE_MULTI;
    private int selectLimit = 9;
    // The stand-in's grid offers no camera cell; every caller switches it off.
    private boolean shouldShowCamera = true;
    private final List<ImageItem> selectedImages = new ArrayList<ImageItem>();

    public static synchronized AndroidImagePicker getInstance() {
        if (instance == null) {
            instance = new AndroidImagePicker();
        }
        return instance;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setShouldShowCamera(boolean shouldShowCamera) {
        this.shouldShowCamera = shouldShowCamera;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    /**
     * A copy: callers keep it while the next pick changes the picker's own list.
     */
    public List<ImageItem> getSelectedImages() {
        return new ArrayList<ImageItem>(selectedImages);
    }

    public void setSelectedImages(List<ImageItem> images) {
        selectedImages.clear();
        selectedImages.addAll(images);
    }

    public void clearSelectedImages() {
        selectedImages.clear();
    }
}
