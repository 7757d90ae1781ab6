/*
 * Stand-in for the image picker library (com.esafirm.imagepicker), which is not served to this
 * build. It holds only what BaseImagePickerActivity and the editors call, and picks one image from
 * the gallery through the activity result API.
 */
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ImagePickerLauncherKt {

    /**
     * Must be called before the activity starts (in onCreate). The picked content is copied into a
     * new file in the cache dir and handed to callback as one Image; a cancelled pick hands an empty
     * list.
     */
    public static ImagePickerLauncher registerImagePicker(ComponentActivity activity, Function1<List<? extends Image>, Unit> callback) {
        ActivityResultLauncher<Intent> launcher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    List<Image> images = new ArrayList<>();
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            File file = File.createTempFile("picked", null, activity.getCacheDir());
                            try (InputStream in = activity.getContentResolver().openInputStream(result.getData().getData());
                                 OutputStream out = new FileOutputStream(file)) {
                                byte[] buffer = new byte[8192];
                                int read;
                                while ((read = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, read);
                                }
                            }
                            images.add(new Image(file.getPath()));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d("ImagePickerLauncherKt", "Could not copy the picked image");
                        }
                    }
                    callback.invoke(images);
                });
        return new ImagePickerLauncher(launcher);
    }
}
