package com.garnevan.dpakit.Activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Picks an image with the system picker, crops it to the builder's maximum size and hands the saved file's Uri back.
public class CameraTempActivity extends Activity {

    private static final int PICK_IMAGE = 1;
    /**
     * Static, so the started activity can reach the builder; start() overwrites it, and only the
     * last started picker receives an image.
     */
    private static PickerBuilder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a rotation the chooser is already open, and opening it
        // again would stack a second one.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // builder is gone when the system has restarted the process while the picker was shown: no one is left to take the image
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null && builder != null) {
            try {
                builder.listener.onImageReceived(Uri.fromFile(save(data.getData())));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Finishes in every case, including cancel and read errors; the listener is then not
        // called.
        finish();
    }

    // centre-crops the picture to the width:height ratio of the maximum size, scales it down to fit and saves it as JPEG
    private File save(Uri source) throws IOException {
        Bitmap picture;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            picture = BitmapFactory.decodeStream(in);
        }
        if (picture == null)
            throw new IOException("not an image: " + source);
        int w = picture.getWidth(), h = picture.getHeight();
        // Ratios are compared by cross-multiplying. With a 4000x3000 picture and a 800x800
        // maximum, 4000*800 > 3000*800, so w becomes 3000 and a 3000x3000 square is cut from x =
        // 500.
        if (w * builder.maxHeight > h * builder.maxWidth)
            w = h * builder.maxWidth / builder.maxHeight;
        else
            h = w * builder.maxHeight / builder.maxWidth;
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h);
        // After the crop the ratio matches the maximum, so h is too large exactly when w is;
        // smaller pictures keep their size. In the example the square is scaled to 800x800.
        if (w > builder.maxWidth)
            cropped = Bitmap.createScaledBitmap(cropped, builder.maxWidth, builder.maxHeight, true);
        // The same name overwrites the earlier file of that name in the cache directory.
        File file = new File(getCacheDir(), builder.imageName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static class PickerBuilder {

        public interface onImageReceivedListener {
            void onImageReceived(Uri imageUri);
        }

        private final Activity activity;
        private onImageReceivedListener listener;
        private int maxWidth, maxHeight;
        private String imageName;

        // mode 0: pick from the gallery (the only source the app asks for)
        public PickerBuilder(Activity activity, int mode) {
            this.activity = activity;
        }

        public PickerBuilder setOnImageReceivedListener(onImageReceivedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Both sizes must be positive, because save divides by them.
         */
        public PickerBuilder setMaxCropSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public PickerBuilder setImageName(String name) {
            imageName = name;
            return this;
        }

        /**
         * Listener, size and name are read only when the picture comes back, so set them before
         * calling this.
         */
        public void start() {
            builder = this;
            activity.startActivity(new Intent(activity, CameraTempActivity.class));
        }
    }
}
