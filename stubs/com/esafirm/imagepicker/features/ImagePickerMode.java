/*
 * Stand-in for the image picker library's selection mode (see ImagePickerLauncherKt).
 */
package com.esafirm.imagepicker.features;

public enum ImagePickerMode {
    SINGLE
}
