// Stand-in for the pizidea image picker library's ImageItem (not served by any registry).
package com.pizidea.imagepicker.bean;

import java.io.Serializable;

/**
 * One image: its path, its name and its time (last modified, millis).
 */
public class ImageItem implements Serializable {
    public String path;
    public String name;
    public long time;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
