/*
 * Stand-in for the image picker library's options (see ImagePickerLauncherKt).
 */
package com.esafirm.imagepicker.features;

public class ImagePickerConfig {

    private final String title;

    /**
     * Takes the values BaseImagePickerActivity passes. Only the title is kept; the mode, the app
     * title and the other values are ignored, as the stand-in always picks one image from the
     * gallery.
     */
    public ImagePickerConfig(ImagePickerMode mode, String appTitle, String title, Object... others) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
