/*
 * Prepares images for storage and display. A local photo file is decoded, turned upright from its
 * EXIF orientation and compressed to JPEG bytes. Stored bytes for lists, recipients and gifts are
 * decoded back to bitmaps and handed to Glide, which loads them into the view. List and recipient
 * avatars first show a tinted circle with the name's first letter, its color picked from an ID,
 * and drop the circle and letter only once a photo request was started. URLs go straight to Glide,
 * either circle-cropped or fitted whole.
 */
package bralalin.gifttracker.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import bralalin.gifttracker.R;
import bralalin.gifttracker.Event;
import bralalin.gifttracker.Gift;
import bralalin.gifttracker.Recipient;

public class ImageHelper {
    public static void loadImageUrl(Context context, String url, AppCompatImageView imageView) {
        // Glide loads the URL asynchronously and shows it circle-cropped.
        RequestBuilder glideRequest = Glide.with(context).load(url).centerCrop();
        glideRequest.apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    public static void loadImageUrlUncropped(Context context, String url, AppCompatImageView imageView) {
        // Loads a full-size image to the specified ImageView
        RequestBuilder glideRequest = Glide.with(context).load(url).fitCenter();
        glideRequest.into(imageView);
    }

    private static byte[] compressToBytes(Bitmap bitmap) {
        try{
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // JPEG quality 15 on the 0 to 100 scale trades detail for small byte arrays.
            int compressQuality = 15;
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, stream);
            byte[] byteArray = stream.toByteArray();

            return byteArray;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    private static Bitmap decodeBytes(byte[] byteArray) {
        // Returns null when the bytes are not a decodable image, and that includes the empty array
        // from compressToBytes.
        return BitmapFactory.decodeByteArray(byteArray,0,byteArray.length);
    }

    private static Bitmap loadRotatedBitmap(String localImagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(localImagePath);
        ExifInterface exif;
        try {
            exif = new ExifInterface(localImagePath);
        } catch (IOException e) {
            // exif is left null here, so the getAttributeInt call below throws and its catch
            // returns the bitmap unturned.
            exif = null;
            e.printStackTrace();
        }
        int orientation;
        try {
            // The default matches no rotation case, so a missing tag leaves the image as it is.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
        } catch (NullPointerException e) {
            return bitmap;
        }
        return rotateBitmap(bitmap, orientation);
    }

    /**
     * Decodes the file, turns it upright from its EXIF tag, then compresses it to JPEG. A failure
     * in compression gives an empty array.
     */
    public static byte[] loadImageBytes(String localImagePath) {
        // Loads a compressed image from a given path as an array of bytes
        Bitmap bitmap = loadRotatedBitmap(localImagePath);
        byte[] compressedImageBytes = compressToBytes(bitmap);
        return compressedImageBytes;
    }

    static int getColorForId(long id) {
        int colorId;
        // The cast binds before %, so the last decimal digit of the ID picks one of ten colors,
        // e.g. ID 23 gives 3 and blue. A negative ID gives a negative remainder, e.g. -3, and
        // falls to the primary color.
        switch ((int) id % 10) {
            case 0:
                colorId = R.color.md_green_900;
                break;
            case 1:
                colorId = R.color.md_teal_900;
                break;
            case 2:
                colorId = R.color.md_cyan_900;
                break;
            case 3:
                colorId = R.color.md_blue_900;
                break;
            case 4:
                colorId = R.color.md_indigo_900;
                break;
            case 5:
                colorId = R.color.md_purple_900;
                break;
            case 6:
                colorId = R.color.md_pink_900;
                break;
            case 7:
                colorId = R.color.md_deep_orange_900;
                break;
            case 8:
                colorId = R.color.md_orange_900;
                break;
            case 9:
                colorId = R.color.md_light_green_900;
                break;
            default:
                colorId = R.color.primary;
                break;
        }
        return colorId;
    }

    public static void setPersonImage(Context context, Event list, AppCompatImageView imageView,
            TextView textView) {

        // Both clears keep an earlier image from staying visible when no new photo is set.
        imageView.setImageResource(0);
        imageView.setImageBitmap(null);
        imageView.setBackgroundDrawable(context.getDrawable(R.drawable.card_circle));
        setBackgroundTint(context, imageView, getColorForId(list.getId()));
        try {
            // An empty name makes charAt(0) throw, which leaves the letter blank.
            textView.setText(String.valueOf(list.getName().charAt(0)));
            textView.setVisibility(View.VISIBLE);
        } catch(StringIndexOutOfBoundsException e) {
            textView.setText("");
            Log.d("ImageHelper", "Unable to get initials so leaving blank");
        }

        // True only means a Glide request was started from stored bytes, not that the image has
        // finished loading.
        boolean photoSet = loadPersonImage(context, list, imageView);

        String logMessage;
        if (photoSet) {
            logMessage = "Image loaded";
        } else {
            logMessage = "Image not loaded";

        }
        Log.d("ImageHelper", logMessage);

        if (photoSet) {
            imageView.setBackgroundColor(Color.TRANSPARENT); // remove circle and text to allow image to be viewed
            textView.setVisibility(View.GONE);
        }
    }

    public static void setRecipientImage(Context context, Recipient recipient, AppCompatImageView imageView,
                                     TextView textView) {

        imageView.setImageResource(0);
        imageView.setImageBitmap(null);
        imageView.setBackgroundDrawable(context.getDrawable(R.drawable.card_circle));
        // The tint comes from the recipient's eventId, so recipients of the same event share one
        // color.
        setBackgroundTint(context, imageView, getColorForId(recipient.eventId));
        try {
            String initials = String.valueOf(recipient.getName().charAt(0));
            textView.setText(initials);
            textView.setVisibility(View.VISIBLE);
        } catch(StringIndexOutOfBoundsException e) {
            textView.setText("");
            e.printStackTrace();
            Log.d("ImageHelper", "Unable to get recipient name initials so leaving blank.");
        }
        boolean photoSet = loadRecipientImage(context, recipient, imageView);

        if (photoSet) {
            imageView.setBackgroundColor(Color.TRANSPARENT);
            textView.setVisibility(View.GONE);
        }
    }

    public static boolean loadPersonImage(Context context, Event list, AppCompatImageView imageView) {
        // Returns false when there are no photo bytes or when starting the request throws, and the
        // caller then keeps the letter over the tinted circle.
        if (list.getPhoto() != null) {
            try{
                Bitmap bitmap = decodeBytes(list.getPhoto());
                RequestBuilder glideRequest = Glide.with(context).load(bitmap);
                glideRequest.apply(RequestOptions.circleCropTransform())
                        .into(imageView);
                return true;
            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean loadRecipientImage(Context context, Recipient recipient, AppCompatImageView imageView) {
        // Same steps as loadPersonImage, applied to the recipient's photo.
        if (recipient.getPhoto() != null) {
            try{
                Bitmap bitmap = decodeBytes(recipient.getPhoto());
                RequestBuilder glideRequest = Glide.with(context).load(bitmap);
                glideRequest.apply(RequestOptions.circleCropTransform())
                        .into(imageView);
                return true;
            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean loadGiftImage(Context context, Gift gift, AppCompatImageView imageView) {
        if (gift.getImageBytes() != null) {
            try {
                Bitmap bitmap = decodeBytes(gift.getImageBytes());
                RequestBuilder glideRequest = Glide.with(context).load(bitmap);
                ((RequestBuilder) glideRequest.fitCenter()).into(imageView);
                Log.d("ImageHelper", "Gift Image loaded");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Log.d("ImageHelper", "Gift image failed to load");
            return false;
        }

    }

    // orientation holds the EXIF orientation value
    private static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        // Positive degrees turn clockwise, so ROTATE_90 uses 90 and ROTATE_270 uses -90, and
        // postScale mirrors left to right after the turn.
        Matrix matrix = new Matrix();
        // Flip vertical, transpose and transverse combine a turn with a mirror. Normal and unknown
        // values return the bitmap untouched.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // The filtered copy takes the turned size, e.g. 4000 by 3000 becomes 3000 by 4000 for a
        // quarter turn. The source is recycled afterwards and must not be used again.
        Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return bmRotated;
    }

    /**
     * setSupportBackgroundTintList is restricted in AppCompat, hence the lint suppression. colorId
     * is a color resource ID, which is resolved here.
     */
    @SuppressLint("RestrictedApi")
    static void setBackgroundTint(Context context, AppCompatImageView photoImageView, int colorId) {
        photoImageView.setSupportBackgroundTintList(ContextCompat.getColorStateList(context, colorId));
    }
}
