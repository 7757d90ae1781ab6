/*
 * Stand-in for the image picker library's launcher (see ImagePickerLauncherKt).
 */
package com.esafirm.imagepicker.features;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

public class ImagePickerLauncher {

    private final ActivityResultLauncher<Intent> launcher;

    ImagePickerLauncher(ActivityResultLauncher<Intent> launcher) {
        this.launcher = launcher;
    }

    /**
     * Opens the gallery pick, under a chooser that shows the config's title.
     */
    public void launch(ImagePickerConfig config) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        launcher.launch(Intent.createChooser(pick, config.getTitle()));
    }
}
