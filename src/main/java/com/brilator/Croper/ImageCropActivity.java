package com.brilator.Croper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.R;
import com.brilator.Utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops a picture to the largest centred square, writes it to a new JPEG file and shows it. It is
 * handed the picture's path under "ACTION"; Done returns the new file's path under "path" (the
 * picture's EXIF orientation is kept, so the caller can still turn it upright).
 */
public class ImageCropActivity extends AppCompatActivity {

    private static final int MAX_SIDE = 1024;
    ImageView iv_crop_preview;
    private String croppedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        iv_crop_preview = (ImageView) findViewById(R.id.iv_crop_preview);
        Button done = (Button) findViewById(R.id.btn_crop_done);
        Button cancel = (Button) findViewById(R.id.btn_crop_cancel);

        Bitmap cropped = crop(getIntent().getStringExtra("ACTION"));
        if (cropped == null) {
            AppUtils.toast(this, "Unable to load image.");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        iv_crop_preview.setImageBitmap(cropped);

        done.setOnClickListener(view -> {
            Intent data = new Intent();
            data.putExtra("path", croppedPath);
            setResult(RESULT_OK, data);
            finish();
        });
        cancel.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    /** Crops the picture at path to a centred square and saves it; null when it can't be read or written. */
    private Bitmap crop(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = AppUtils.calculateInSampleSize(options, MAX_SIDE, MAX_SIDE);
            options.inJustDecodeBounds = false;
            Bitmap source = BitmapFactory.decodeFile(path, options);
            if (source == null) {
                return null;
            }
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);

            File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            copyOrientation(path, out.getAbsolutePath());
            croppedPath = out.getAbsolutePath();
            return square;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A centred square turns with its picture, so the picture's EXIF orientation holds for it too. */
    private static void copyOrientation(String from, String to) {
        try {
            String orientation = new ExifInterface(from).getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientation != null) {
                ExifInterface exif = new ExifInterface(to);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                exif.saveAttributes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
