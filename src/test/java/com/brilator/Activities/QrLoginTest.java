/*
 * Tests QR-code log-in from the log-in screen with Robolectric, putting a generated picture in
 * place of the camera. The log-in screen starts the scanner for a result with request code 1042.
 * The scanner starts an image-capture request, and takePicture answers it with a bitmap from
 * qrCode. The scanner then finishes with code 1042 and the decoded text, which the test hands back
 * to the log-in screen. openScanner fills the login and scan fields that later steps use, so each
 * test calls it first.
 */
package com.brilator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.TextView;

import com.brilator.Activities.instituteConsultant.BarCodeScannerActivity;
import com.brilator.AppTestBase;
import com.brilator.HomeActivity;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** J03: log-in by scanning a QR code; the camera app hands in its picture. */
public class QrLoginTest extends AppTestBase {

    /**
     * Set by openScanner and used to hand the scanner's result back to the log-in screen, since
     * separately built activities do not pass results to each other.
     */
    private LoginActivity login;
    /**
     * The request the log-in screen started; its intent is what receiveResult matches the returned
     * result against.
     */
    private IntentForResult scan;

    @Test
    public void loginCodeLogsIn() throws Exception {
        BarCodeScannerActivity scanner = openScanner();
        // The code holds the account's email and password joined by the separator; the refused
        // case below keeps the same shape but leaves the password empty.
        takePicture(scanner, qrCode("asha@student.example_@@@@@_@@@@@_asha123"));
        // The scanner finishes with 1042, the request code itself, rather than Activity.RESULT_OK.
        assertEquals(1042, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result to the log-in screen by hand, as the system would on return.
        shadowOf(login).receiveResult(scan.intent, 1042, shadowOf(scanner).getResultIntent());
        waitForStart(login, HomeActivity.class);
        assertTrue(AppPreferences.isUserLoggedIn(login));
        assertEquals("STU-1", AppPreferences.getID(login));
    }

    @Test
    public void otherCodesAndPicturesAreRefused() throws Exception {
        BarCodeScannerActivity scanner = openScanner();
        // qrCode("") gives an all-white bitmap, so nothing decodes and the scanner stays open with
        // its message.
        takePicture(scanner, qrCode("")); // a blank picture, no code in it
        assertEquals("No QR code found. Please try again.", ((TextView) scanner.findViewById(R.id.tv_scan_message)).getText().toString());
        assertFalse(scanner.isFinishing());

        // Two refused inputs: a URL with no separator, and a log-in code with an empty password.
        // The scanner passes both on as text; only the log-in screen refuses them.
        for (String code : new String[]{"https://fair.example/booth/12", "asha@student.example_@@@@@_@@@@@_"}) {
            // The scanner is still open after the blank picture, so tapping scan again starts the
            // next capture request that takePicture answers.
            scanner.findViewById(R.id.btn_scan).performClick();
            takePicture(scanner, qrCode(code));
            // The scanner returns whatever text it decoded under "scan code", unchecked.
            assertEquals(code, shadowOf(scanner).getResultIntent().getStringExtra("scan code"));
            shadowOf(login).receiveResult(scan.intent, 1042, shadowOf(scanner).getResultIntent());
            waitForToast("Wrong QR Code");
            // Clears recorded toasts so the next pass waits for a new "Wrong QR Code" and not this
            // one.
            ShadowToast.reset();
        }
        // Gives late work time to run, so a delayed log-in would still show in the check below.
        settle(300);
        assertFalse(AppPreferences.isUserLoggedIn(login));
    }

    /** Opens the log-in screen, taps "Log in with a QR code" and opens the scanner it starts. */
    private BarCodeScannerActivity openScanner() {
        // Granted before the screen starts so tapping scan does not stop at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.scanLogin).performClick();
        // Removes the request from the recorded starts, so it is read only once.
        scan = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BarCodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1042, scan.requestCode);
        // The scanner is built from the very intent the log-in screen sent.
        return Robolectric.buildActivity(BarCodeScannerActivity.class, scan.intent).setup().get();
    }

    /** The camera app, asked by the scanner, answers with this picture. */
    private static void takePicture(BarCodeScannerActivity scanner, Bitmap picture) {
        // The scanner must already have started its capture request; otherwise there is nothing to
        // answer here.
        IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Image-capture results carry the small picture as a Bitmap under "data".
        shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    /** A picture of a QR code holding this text (made with ZXing); white when the text is empty. */
    private static Bitmap qrCode(String text) throws Exception {
        // 240 by 240 pixels, for both the bitmap and the encoded matrix.
        int size = 240;
        Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // White first, so the blank case has no dark pixels and the area around the code stays
        // light.
        picture.eraseColor(Color.WHITE);
        if (!text.isEmpty()) {
            // ZXing scales the code to fill the requested size; get(x, y) is true for dark
            // modules.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        return picture;
    }
}
