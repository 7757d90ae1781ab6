/*
 * Base activity that lets a subclass pick one image from the gallery through the esafirm image
 * picker library. onCreate registers the launcher, and openImagePicker later launches it with a
 * single-selection, gallery-only configuration. When the picker returns, the first chosen image,
 * if any, is handed to the subclass's onImagePicked. openImagePicker does nothing while the
 * launcher is still null, so it only has an effect after onCreate has run.
 */
package bralalin.gifttracker.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.features.ImagePickerLauncher;
import com.esafirm.imagepicker.features.ImagePickerLauncherKt;
import com.esafirm.imagepicker.features.ImagePickerMode;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;

import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import bralalin.gifttracker.R;

public abstract class BaseImagePickerActivity extends AppCompatActivity {
    private ImagePickerLauncher imagePicker;

    /**
     * Receives a non-null image, at most once per picker result.
     */
    public abstract void onImagePicked(Image image);

    public final void openImagePicker(String title) {
        ImagePickerMode selectionMode = ImagePickerMode.SINGLE;
        ReturnMode cameraMode = ReturnMode.GALLERY_ONLY;
        ImagePickerConfig config = new ImagePickerConfig(
                selectionMode, "GiftTracker", title, "", 0, 0, R.style.ImagePickerTheme,
                false, false, false, false, false, null, null, null, cameraMode, false, false, 229296, null
        );
        if (imagePicker != null) {
            imagePicker.launch(config);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.imagePicker = ImagePickerLauncherKt.registerImagePicker(this, new Function1<List<? extends Image>, Unit>() {
            @Override
            public Unit invoke(List<? extends Image> result) {
                // firstOrNull gives null for an empty result, so nothing is passed on when no
                // image was chosen; with several images only the first would be used.
                Image picked = CollectionsKt.firstOrNull(result);
                if (picked != null) {
                    BaseImagePickerActivity.this.onImagePicked(picked);
                }
                return Unit.INSTANCE;
            }
        });
    }
}
