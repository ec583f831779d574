/*
 * Robolectric tests for capturing a business card and uploading it from the organisation home. The
 * scan dialog's positive button leads to a gallery pick and its negative button to the camera. A
 * picked uri or a captured photo goes to the cropper, and the cropper's result opens the upload
 * screen, which fills its fields from the QR code drawn into the photo. The camera test writes a
 * generated card picture to the FileProvider file and serves it through the content resolver. It
 * then checks the fields read from the code, requires an action before submitting, and checks that
 * the list shows the uploaded card.
 */
package com.brilator.Activities.instituteConsultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilator.AppTestBase;
import com.brilator.R;
import com.brilator.Utils.AppUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class UploadBusinessCardDetailActivityTest extends AppTestBase {

    /**
     * A MECARD QR payload; its name "Tan,Mei" is expected to be shown on the form as "Mei Tan".
     */
    private static final String CARD = "MECARD:N:Tan,Mei;ORG:Lion City Academy;TITLE:Director;"
            + "EMAIL:mei.tan@lioncity.example;TEL:6590001111;;";

    /** The camera's picture of a business card: white, with the card's QR code on it. */
    private static Bitmap cardPicture() {
        // An 800x500 white canvas stands for the photo of the card.
        int[] pixels = new int[800 * 500];
        java.util.Arrays.fill(pixels, Color.WHITE);
        int[] code = new int[360 * 360];
        // The QR code is generated at 360x360 pixels and its pixels are copied out row by row.
        AppUtils.generateQRCode(CARD, 360).getPixels(code, 0, 360, 0, 0, 360, 360);
        for (int y = 0; y < 360; y++) {
            // Each code row lands at x 420 and y 70 onward, so the code covers x 420 to 779 and y
            // 70 to 429, leaving a white margin of 20 pixels on the right and 70 at the bottom.
            System.arraycopy(code, y * 360, pixels, (70 + y) * 800 + 420, 360);
        }
        return Bitmap.createBitmap(pixels, 800, 500, Bitmap.Config.ARGB_8888);
    }

    /**
     * Depth-first search of the view tree for the first Button whose text matches exactly; returns
     * null when there is none.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for more than one item before choosing, then selects the first entry whose text
     * matches, and fails the test if no entry matches.
     */
    private static void pick(Activity activity, int spinnerId, String item) {
        Spinner spinner = activity.findViewById(spinnerId);
        waitFor("items of spinner", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCardPickedFromAFileManagerGoesToTheCrop() {
        HomeInstAgentActivity home = HomeInstAgentActivityTest.openHome("ORG-1", "O");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The dialog's positive button picks from a gallery, and the next test uses the negative
        // button for the camera.
        home.findViewById(R.id.cv_scanBusinessCard).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A file manager hands back a file uri, which no content provider answers a query for.
        Uri card = Uri.fromFile(new File(home.getCacheDir(), "card.jpg"));
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(card));
        waitForStart(home, CropImageActivity.class);
    }

    @Test
    public void scannedCardIsCroppedReadAndUploaded() throws Exception {
        HomeInstAgentActivity home = HomeInstAgentActivityTest.openHome("ORG-1", "O");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Without a registered handler for image capture, no app would answer the camera intent.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        home.findViewById(R.id.cv_scanBusinessCard).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(50);
        Intent shot = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its picture into the file behind the FileProvider uri; the provider's
        // file descriptors need JVM flags the build lacks, so the test reads the file for it.
        File photo = new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            cardPicture().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Makes the content resolver answer the FileProvider uri with a stream from the written
        // file.
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(output, () -> {
            try {
                return new FileInputStream(photo);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The capture result has no data intent, so the home screen must take the photo from the
        // uri it passed out.
        shadowOf(home).receiveResult(shot, Activity.RESULT_OK, null);

        Intent cropIntent = waitForStart(home, CropImageActivity.class);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The cropper's button is found by its label "Crop".
        button(crop.getWindow().getDecorView(), "Crop").performClick();
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        Intent upload = waitForStart(home, UploadBusinessCardDetailActivity.class);
        UploadBusinessCardDetailActivity activity = Robolectric.buildActivity(UploadBusinessCardDetailActivity.class, upload).setup().get();
        // Waits for the QR code to be decoded, then checks every field read from the card.
        waitFor("text of the card", () -> text(activity, R.id.et_email).equals("mei.tan@lioncity.example"));
        assertEquals("Mei Tan", text(activity, R.id.et_delegateName));
        assertEquals("Lion City Academy", text(activity, R.id.et_organizationName));
        assertEquals("Director", text(activity, R.id.et_designation));
        assertEquals("6590001111", text(activity, R.id.et_phoneNo));
        // Another picture from a gallery whose provider gives no cursor for it still goes to cropping.
        activity.findViewById(R.id.iv_businessCard).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The content uri comes from a provider the test never registers, and the picture must
        // still go to cropping.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/picture/7")));
        assertEquals(CropImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_submit).performClick();
        // Submitting with no action chosen is refused first.
        waitForToast("Please select action");
        pick(activity, R.id.spnr_action, "Send brochure");
        pick(activity, R.id.spnr_category, "Institution");
        pick(activity, R.id.spnr_template, "Partnership proposal");
        pick(activity, R.id.spnr_countries, "Singapore");
        ((EditText) activity.findViewById(R.id.et_remarksMeetingNote)).setText("Wants our fair calendar");
        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast("Business card uploaded successfully");
        // A successful upload closes the form.
        assertTrue(activity.isFinishing());

        // A fresh list screen loads the cards again from the stub server, so the new card must
        // appear in it.
        BusinessCardListActivity list = Robolectric.buildActivity(BusinessCardListActivity.class).setup().get();
        waitFor("uploaded card in the list", () -> list.<android.widget.ListView>findViewById(R.id.lv_cards).getCount() > 0);
    }
}
