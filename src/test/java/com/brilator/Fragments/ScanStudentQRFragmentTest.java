/*
 * Exercises the QR page of the institute and agent home, where a contact's unique code can be
 * typed, scanned with the camera or received by push. openScanPage stores the user's own code
 * before the home opens, and the first test decodes the QR image the page draws to prove it
 * encodes that code. A typed student code opens StudentDetailActivity. A camera scan goes through
 * BarCodeScannerActivity, whose result (code 1042) is handed back to the home by hand. A local
 * broadcast standing for a push opens ScannedAgentDetail. Other tests check that the location
 * client disconnects when the page is left and that empty or unknown codes open nothing.
 */
package com.brilator.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brilator.Activities.ScannedAgentDetail;
import com.brilator.Activities.StudentDetailActivity;
import com.brilator.Activities.instituteConsultant.BarCodeScannerActivity;
import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Activities.instituteConsultant.HomeInstAgentActivityTest;
import com.brilator.AppTestBase;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScanStudentQRFragmentTest extends AppTestBase {

    /** The organisation home with the QR page opened from its card. */
    public static HomeInstAgentActivity openScanPage(String id, String userType, String ownCode) {
        // The code is stored before the home is built, so the QR page finds it already saved and
        // can show it.
        AppPreferences.setUniqueCode(RuntimeEnvironment.getApplication(), ownCode);
        HomeInstAgentActivity home = HomeInstAgentActivityTest.openHome(id, userType);
        // The card on the home opens the QR page; settle(100) gives the fragment time to attach
        // before callers look up its views.
        home.findViewById(R.id.cv_scanQRCode).performClick();
        settle(100);
        return home;
    }

    /**
     * Shared with other tests: fills the code field and presses Search, as a user would.
     */
    public static void search(HomeInstAgentActivity home, String code) {
        ((EditText) home.findViewById(R.id.et_unicaCode)).setText(code);
        home.findViewById(R.id.btn_search).performClick();
    }

    /**
     * Copies the ARGB pixels row by row (stride equals width); ZXing turns them into luminance,
     * HybridBinarizer thresholds them, and QRCodeReader throws if it finds no code.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void ownCodeIsShownAndTypedScannedAndPushedCodesOpenTheContact() throws Exception {
        HomeInstAgentActivity home = openScanPage("INS-1", "I", "INS1QR");
        assertEquals("INS1QR", ((TextView) home.findViewById(R.id.uniccodetv)).getText().toString());
        ImageView qr = home.findViewById(R.id.qrcode);
        // The QR bitmap is set after the page opens, so the test waits until the ImageView holds a
        // BitmapDrawable.
        waitFor("own QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals("INS1QR", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        search(home, "STU1QR");
        Intent student = waitForStart(home, StudentDetailActivity.class);
        StudentDetailActivity detail = Robolectric.buildActivity(StudentDetailActivity.class, student).setup().get();
        assertEquals("Asha Verma", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("Pune", ((TextView) detail.findViewById(R.id.cityName)).getText().toString());

        // With CAMERA already granted, the scanner goes straight to the camera intent instead of
        // asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.cardView_scanCode).performClick();
        Intent scan = waitForStart(home, BarCodeScannerActivity.class);
        BarCodeScannerActivity scanner = Robolectric.buildActivity(BarCodeScannerActivity.class, scan).setup().get();
        // On setup the scanner starts an ACTION_IMAGE_CAPTURE intent, captured here rather than
        // run.
        Intent camera = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera returns its thumbnail bitmap in the "data" extra; a generated 240-pixel QR of
        // an agent's code stands in for the photo.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", AppUtils.generateQRCode("AGT1QR", 240)));
        // The scanner finishes with result code 1042, and the home is given that same code and
        // result intent, as the system would deliver them.
        assertEquals(1042, shadowOf(scanner).getResultCode());
        shadowOf(home).receiveResult(scan, 1042, shadowOf(scanner).getResultIntent());
        Intent agent = waitForStart(home, ScannedAgentDetail.class);
        // The agent details extra is a string holding the contact's data, so a contains check on
        // the company name is enough.
        assertTrue(agent.getStringExtra("agent details").contains("Bright Path Consultants"));

        // A payload with sender_type SRQ and a notification_id sent on the fragment's local
        // broadcast action makes the page open the contact that code names.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(ScanStudentQRFragment.LOCAL_BROADCAST_ACTION)
                .putExtra(ScanStudentQRFragment.LOCAL_BROADCAST_SOURCE, "{\"sender_type\":\"SRQ\",\"notification_id\":\"ORG1QR\"}"));
        assertTrue(waitForStart(home, ScannedAgentDetail.class).getStringExtra("agent details").contains("Global Education Fairs"));
    }

    @Test
    public void locationClientIsLetGoWhenThePageIsLeft() throws Exception {
        HomeInstAgentActivity home = openScanPage("INS-1", "I", "INS1QR");
        // The client is a private field, so it is read by reflection from the fragment now in the
        // container.
        Field field = ScanStudentQRFragment.class.getDeclaredField("mGoogleApiClient");
        field.setAccessible(true);
        GoogleApiClient client = (GoogleApiClient) field.get(home.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(client.isConnected());
        // Back leaves the QR page, and the same client instance must then report itself
        // disconnected.
        home.onBackPressed();
        settle(100);
        assertFalse(client.isConnected());
    }

    @Test
    public void emptyAndUnknownCodesOpenNothing() {
        HomeInstAgentActivity home = openScanPage("INS-1", "I", "INS1QR");
        // A code made only of spaces counts as empty and is refused before any lookup.
        search(home, "  ");
        waitForToast("Please enter QR code");
        search(home, "NOPE42");
        waitForToast("No user found for this QR code");
        // After an unknown code the field is cleared.
        assertEquals("", ((EditText) home.findViewById(R.id.et_unicaCode)).getText().toString());
        settle(200);
        // settle(200) gives any late answer time to start an activity; none may be started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
