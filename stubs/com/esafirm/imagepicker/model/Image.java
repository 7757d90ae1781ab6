/*
 * Stand-in for the image picker library's picked image (see
 * com.esafirm.imagepicker.features.ImagePickerLauncherKt).
 */
package com.esafirm.imagepicker.model;

public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /**
     * The local file the picked content was copied to.
     */
    public String getPath() {
        return path;
    }
}
