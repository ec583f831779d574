/*
 * Checks the student's unique-code page (drawer page 14), which shows the code as text and as a QR
 * image. qr() waits for the image, then decodes its pixels with ZXing, so the test compares what
 * the QR actually encodes and not just the text label. With nothing stored, the code is fetched,
 * saved to preferences and displayed. A code already in preferences is shown as it is when the
 * page opens again.
 */
package com.brilator.Fragments;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilator.HomeActivity;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

/** J17: the student's unique code as a QR (drawer page 14). */
public class UniqueCodeTest extends StudentPageTest {

    /**
     * The drawable is set once the code is known, so the method waits for a BitmapDrawable before
     * reading its pixels; ZXing throws if no QR is found.
     */
    private static String qr(View page) throws Exception {
        ImageView image = page.findViewById(R.id.qrcode);
        waitFor("QR", () -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void codeIsFetchedOnceStoredAndShownAsQr() throws Exception {
        HomeActivity home = home("STU-1");
        View page = page(home, 14, UniqueCodeFragment.class).getView();
        TextView code = page.findViewById(R.id.uniccodetv);
        waitFor("code", () -> "STU1QR".equals(code.getText().toString()));
        // The fetched code is saved to preferences, which is where the second half of the test
        // plants its own code.
        assertEquals("STU1QR", AppPreferences.getUniqueCode(home));
        assertEquals("STU1QR", qr(page));

        // A stored code is shown as it is, without asking the server.
        AppPreferences.setUniqueCode(home, "BRL-0000-KEPT");
        // Opening page 14 again builds a new fragment, which reads the code just stored.
        View again = page(home, 14, UniqueCodeFragment.class).getView();
        assertEquals("BRL-0000-KEPT", ((TextView) again.findViewById(R.id.uniccodetv)).getText().toString());
        assertEquals("BRL-0000-KEPT", qr(again));
    }
}
