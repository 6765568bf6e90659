/*
 * Fixed record of one upload: all three values are set only in the constructor, and index has no
 * getter, so only the two paths can be read back.
 */
package com.talledex.rsworker.model.common;

/**
 * An uploaded picture: its local path (oldUri), the server's reference to it (newUri) and the
 * grid size when the upload came back.
 */
public class ImageModel {
    private String oldUri;
    private String newUri;
    private int index;

    public ImageModel(String oldUri, String newUri, int index) {
        this.oldUri = oldUri;
        this.newUri = newUri;
        this.index = index;
    }

    public String getOldUri() {
        return oldUri;
    }

    public String getNewUri() {
        return newUri;
    }
}
