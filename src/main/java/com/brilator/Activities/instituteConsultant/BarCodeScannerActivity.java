package com.brilator.Activities.instituteConsultant;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.R;
import com.brilator.Utils.AppUtils;
import com.brilator.log.L;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * QR code scanner. It takes a picture with the camera app and decodes the QR code in it with ZXing.
 * A code found is handed back to the caller with result code 1042 and the extra "scan code"; a
 * picture without a code shows a message and the user can try again.
 */
public class BarCodeScannerActivity extends AppCompatActivity {

    private static final int RESULT_SCAN = 1042;
    private static final int TAKE_PICTURE = 1;
    TextView tv_scan_message;
    Button btn_scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code_scanner);
        tv_scan_message = (TextView) findViewById(R.id.tv_scan_message);
        btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(view -> takePicture());
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    private void takePicture() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            showMessage("No camera app found");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PICTURE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // The camera was left without a picture: nothing is scanned.
            finish();
            return;
        }
        Bitmap frame = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (frame == null) {
            showMessage("No picture was taken. Please try again.");
            return;
        }
        String code = decode(frame);
        if (code == null) {
            showMessage("No QR code found. Please try again.");
            return;
        }
        L.e("Scanned QR code : " + code);
        Intent result = new Intent();
        result.putExtra("scan code", code);
        setResult(RESULT_SCAN, result);
        finish();
    }

    /** The text of the QR code in the picture, or null when it holds none. */
    static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void showMessage(String message) {
        tv_scan_message.setText(message);
        btn_scan.setText("Scan again");
        AppUtils.toast(this, message);
    }
}
