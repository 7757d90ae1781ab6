/*
 * Stand-in for the image picker library's camera mode (see ImagePickerLauncherKt).
 */
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    GALLERY_ONLY
}
