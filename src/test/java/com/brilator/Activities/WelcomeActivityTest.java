/*
 * Robolectric test that walks the welcome screen's profile picture from camera to upload. It
 * grants permissions, registers a fake camera app and points shared storage at the public Pictures
 * folder. The test then writes the photo itself into the file the session path names and passes
 * the capture result back. It replays the crop screen's result to the welcome screen, taps next,
 * and reads the uploaded image back from the address stored in the session. The steps must run in
 * this order: each result is fed back only after the matching activity was started for a result.
 */
package com.brilator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.brilator.AppTestBase;
import com.brilator.Croper.ImageCropActivity;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

/** J06: the welcome screen's picture: camera, crop, upload, then the mini profile. */
public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void pictureFromCameraIsCroppedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the picture flow is not held up by a runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device's camera app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Gives the package manager an app that answers the image capture intent, so a resolve
        // query for that intent finds a handler.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Shared storage as on a device: the public Pictures folder lies in it. Each test has its own
        // storage, so the FileProvider forgets the roots it found for an earlier one.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // FileProvider keeps its found roots in this static map, and clearing it here makes the
        // next uri lookup use the storage set just above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The session a new registration leaves.
        AppPreferences.setID(app, "STU-3");
        AppPreferences.setName(app, "kiran Rao");

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The stored name is shown with its first letter capitalised: "kiran Rao" appears as
        // "Kiran Rao".
        assertEquals("Kiran Rao", ((TextView) welcome.findViewById(R.id.name)).getText().toString());
        // Tapping the picture opens a choice dialog, and its positive button leads to the camera
        // capture checked below.
        welcome.findViewById(R.id.profile_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper, so the capture intent has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        IntentForResult shot = shadowOf(welcome).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The photo address is a FileProvider content uri, not a plain file uri.
        assertEquals("com.unicaa.fileprovider", output.getAuthority());
        // The camera app writes a 400x300 photo into the file behind that address.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The session path names the file behind that uri, so writing a JPEG there stands in for
        // the camera app.
        try (OutputStream out = new FileOutputStream(AppPreferences.getPath(app))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the welcome screen must read the photo from the
        // stored path.
        shadowOf(welcome).receiveResult(shot.intent, Activity.RESULT_OK, null);

        IntentForResult cropping = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), cropping.intent.getComponent().getClassName());
        // The crop screen is built from the exact intent the welcome screen sent.
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropping.intent).setup().get();
        crop.findViewById(R.id.btn_crop_done).performClick();
        // The crop screen's own result code and intent are handed back to the welcome screen, as
        // the system would do.
        shadowOf(welcome).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        welcome.findViewById(R.id.next).performClick();
        // The default passed to getBooleanExtra is true, so the assertion only passes when the
        // extra is explicitly false.
        assertFalse(waitForStart(welcome, MiniProfileActivity.class).getBooleanExtra("isEdit", true));
        waitForToast("Profile picture updated");
        // The server keeps the cropped square, and the session its address.
        String image = AppPreferences.getImage(welcome);
        Bitmap uploaded;
        try (InputStream in = new URL(image).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        // A 400x300 photo cropped to a square keeps the shorter side, so the stored image is
        // 300x300.
        assertEquals(300, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());
    }
}
