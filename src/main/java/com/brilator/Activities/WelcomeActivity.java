/*
 * Shows the signed-in user's stored name and profile photo, lets them replace the photo from the
 * camera or gallery, and then moves on to MiniProfileActivity. Tapping the photo runs the
 * permission check, then the source dialog. The picked or captured file goes to ImageCropActivity
 * under request code 44, and the crop result is decoded, rotated by its EXIF orientation and
 * shown. Next then uploads the cropped file through UpdateProfile before navigating. The picture
 * flow is carried across these callbacks by shared fields (imagefilepath, is_profilepic_change,
 * photoFile, fileUri) and by the camera file path kept in AppPreferences.
 */
package com.brilator.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.brilator.Croper.ImageCropActivity;
import com.brilator.Models.Events;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.MultipartUtility;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Path of the cropped image returned by ImageCropActivity. UpdateProfile attaches it as a file
     * part only when it is non-empty.
     */
    String imagefilepath = "";
    TextView name;
    CircleImageView profile_image;
    /**
     * Becomes true only after a cropped image has been decoded and shown. It decides whether Next
     * uploads first or navigates at once.
     */
    boolean is_profilepic_change = false;
    /**
     * Request code for the camera capture. Gallery picks use RESULT_LOAD_IMAGE, the crop screen
     * uses the literal 44 and the settings screen uses SETTING_REQUEST_PERMISSION.
     */
    private static int LOAD_CAMERA_RESULTS = 11;
    RelativeLayout next;
    private static int RESULT_LOAD_IMAGE = 1;
    private static final int SETTING_REQUEST_PERMISSION = 39;
    /**
     * File-scheme URI of photoFile, used only as the data of the media-scanner broadcast after a
     * capture.
     */
    private Uri fileUri;
    private File photoFile;
    /**
     * Request code of the runtime permission prompt, matched in onRequestPermissionsResult.
     */
    private final static int PICK_IMAGE_REQUEST_PERMISSION = 66;
    /**
     * Filesystem path read from the gallery result's DATA column, sent to the crop screen as the
     * ACTION extra.
     */
    private String picturePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welocome);
        init();
    }

    /**
     * Wires the Next and photo click handlers, then fills the name and photo from values already
     * saved in AppPreferences.
     */
    private void init() {
        next = (RelativeLayout) findViewById(R.id.next);
        // With a new photo, Next needs a network connection to upload. Without one, it marks the
        // welcome step complete and opens MiniProfileActivity with isEdit false. NEW_TASK together
        // with CLEAR_TASK removes this screen from the back stack.
        next.setOnClickListener(view -> {
            if(is_profilepic_change) {
                if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                    new UpdateProfile().execute();
                } else {
                    AppUtils.toast(this, "No internet connection");
                }
            }else {
                AppPreferences.setIsWelcomecomplete(getApplicationContext(),true);
                Intent intent = new Intent(this, MiniProfileActivity.class);
                intent.putExtra("isEdit",false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        name = (TextView) findViewById(R.id.name);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRuntimePermissions();
            }
        });

        name.setText(AppUtils.capitalizeFirstLetter(AppPreferences.getName(getApplicationContext())));
        // Picasso loads the stored image URL only when one is saved; if the load fails, the
        // placeholder drawable is shown.
        if (!AppPreferences.getImage(getApplicationContext()).equals("")) {
            Picasso.with(getApplicationContext()).load(AppPreferences.getImage(getApplicationContext())).error(R.drawable.profile_placeholder).into(profile_image);
        }
    }

    /**
     * Posts fixed form data to the StudentEventList endpoint. On Code 200 it reads every entry of
     * Payload.events into a new Events object. Each field is read with getString or getBoolean, so
     * a missing key throws, and the outer catch ends the loop at that entry.
     */
    private void getEventsTask() {
        String postData = "";
        try {
            postData = "user_id=cxOXDir0SiuKgDm%2BrjDYbw2KtfWRz2pEePHjreIQFNA%3D&user_type=S";
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(postData);
        connector.setDataDowmloadListner(result -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ResponseStatus = jsonObject.getInt("Code");
                if (ResponseStatus == 200) {
                    JSONArray allEvents = jsonObject.getJSONObject("Payload").getJSONArray("events");
                    Events dummyEvent = new Events();
                    dummyEvent.setEvent_id("");
                    dummyEvent.setEvent_name("Choose An Event");
                    for (int i = 0; i < allEvents.length(); i++) {
                        String event_id = allEvents.getJSONObject(i).getString("event_id");
                        String event_name = allEvents.getJSONObject(i).getString("event_name").trim();
                        String event_location = allEvents.getJSONObject(i).getString("event_location");
                        String event_date = allEvents.getJSONObject(i).getString("event_date");
                        String event_image = allEvents.getJSONObject(i).getString("event_image");
                        boolean isRegistered = allEvents.getJSONObject(i).getBoolean("isRegistered");
                        String longitude = allEvents.getJSONObject(i).getString("longitude");
                        String latitude = allEvents.getJSONObject(i).getString("latitude");
                        String cityId = allEvents.getJSONObject(i).getString("city_id");

                        Events event = new Events();
                        event.setEvent_id(event_id);
                        event.setEvent_name(event_name);
                        event.setEvent_location(event_location);
                        event.setEvent_date(event_date);
                        event.setEvent_image(event_image);
                        event.setRegistered(isRegistered);
                        event.setLongitude(longitude);
                        event.setLatitude(latitude);
                        event.setCityId(cityId);
                    }
                } else {
                    jsonObject.getString("Message");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        connector.execute(AppUtils.StudentEventList);
    }

    /**
     * Builds a three-button dialog: Camera captures into a new file, Gallery picks an existing
     * image, and Cancel only closes the dialog.
     */
    private void showOption() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Browse");

        alertDialog.setPositiveButton("Camera", (dialogInterface, i) -> {
            try {
                photoFile = createImageFile();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // photoFile stays null when the file could not be made; then no camera opens.
            fileUri = photoFile == null ? null : Uri.fromFile(photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (photoFile != null) {
                // The camera result carries no file path, so the path is saved in AppPreferences
                // and read back in onActivityResult for the crop screen.
                AppPreferences.setPath(getApplicationContext(), photoFile.getAbsolutePath());
                // When no app can handle the capture intent, nothing is started and the dialog
                // simply closes.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // The camera writes the full-size image into photoFile through a content URI
                    // from FileProvider. The file-scheme fileUri is kept only for the media scan.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.unicaa.fileprovider", photoFile));
                    startActivityForResult(intent, LOAD_CAMERA_RESULTS);
                }
            }
            dialogInterface.dismiss();
        });

        alertDialog.setNeutralButton("Gallery", (dialogInterface, i) -> {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
            dialogInterface.dismiss();
        });
        alertDialog.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss());
        alertDialog.create().show();
    }


    /**
     * Builds a prefix of "JPEG_" plus the yyyyMMdd_HHmmss timestamp plus "_". createTempFile then
     * appends generated characters and ".jpg", so two captures in the same second still get
     * distinct files in the public Pictures directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image_directoryy = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The mkdirs result is not checked. If the directory still does not exist, createTempFile
        // throws an IOException, which the Camera handler catches.
        if (!image_directoryy.exists()) {
            image_directoryy.mkdirs();
        }

        File image = File.createTempFile(imageFileName, ".jpg", image_directoryy);
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            // Resolves the picked content URI to a filesystem path through the DATA column,
            // because the crop screen receives a path string rather than a URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            try {
                 picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                Intent intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra("ACTION", picturePath);
                startActivityForResult(intent, 44);
            } catch (Exception e) {
                e.printStackTrace();
                // Failure to read the path column shows a toast, and no crop screen is started.
                Toast.makeText(getApplicationContext(), "Unable to download.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == LOAD_CAMERA_RESULTS && resultCode == RESULT_OK) {
            // The captured file is broadcast to the media scanner before cropping. The crop screen
            // gets the path saved when the camera was launched.
            galleryAddPic();
            Intent intent = new Intent(this, ImageCropActivity.class);
            intent.putExtra("ACTION", AppPreferences.getPath(getApplicationContext()));
            startActivityForResult(intent, 44);
        } else if (requestCode == 44 && resultCode == RESULT_OK) {

            // The crop screen returns the cropped file's path in the "path" extra.
            imagefilepath = data.getStringExtra("path");
            int orientation = 0;
            try {
                ExifInterface exif = new ExifInterface(imagefilepath);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Maps the EXIF tag to degrees. For example, ORIENTATION_ROTATE_90 becomes 90, so
                // the matrix turns a sideways-stored portrait upright. Every other tag value,
                // including flips, becomes 0, and an unreadable file also leaves 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;

                    default:
                        orientation = 0;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            Bitmap preRotateBitmap = BitmapFactory.decodeFile(imagefilepath);
            // createBitmap with the matrix returns a rotated, filtered copy. Only the displayed
            // bitmap is rotated; the upload sends the file at imagefilepath as it is.
            Bitmap postRotateBitmap = Bitmap.createBitmap(preRotateBitmap, 0, 0, preRotateBitmap.getWidth(), preRotateBitmap.getHeight(), matrix, true);
            profile_image.setImageBitmap(postRotateBitmap);
            is_profilepic_change = true;

        }
        // On return from the app settings page, all three storage and camera permissions are
        // re-checked. The picker opens only when every one is granted.
        if (requestCode == SETTING_REQUEST_PERMISSION) {
            if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showOption();
            } else {
                Toast.makeText(WelcomeActivity.this, "Unable to get required Permission.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the media scanner to index the captured file so it appears in galleries.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(fileUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE and CAMERA before opening the picker. Both result
     * handlers also require READ_EXTERNAL_STORAGE.
     */
    private void checkRuntimePermissions() {
        if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            showOption();
        } else {
            // A rationale is due after an earlier denial, so instead of prompting again the code
            // builds a message naming the missing permissions and offers the settings page.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                String missingPermissions1 = "";
                String missingPermissions2 = "";

                if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions1 = "Camera";
                }
                if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions2 = "Storage";
                }

                String missingPermissionsText = "";
                // With both missing, the text is "Camera, Storage permissions from settings.";
                // with only camera missing, it is "Camera permission from settings."
                if (!missingPermissions1.isEmpty() && !missingPermissions2.isEmpty()) {
                    missingPermissionsText = missingPermissions1 + ", " + missingPermissions2;
                    missingPermissionsText += " permissions from settings.";
                } else if (!missingPermissions1.isEmpty() && missingPermissions2.isEmpty()) {
                    missingPermissionsText = missingPermissions1;
                    missingPermissionsText += " permission from settings.";
                } else if (missingPermissions1.isEmpty() && !missingPermissions2.isEmpty()) {
                    missingPermissionsText = missingPermissions2;
                    missingPermissionsText += " permission from settings.";
                }

                WelcomeActivity.this.openUtilityDialog(WelcomeActivity.this, "We need these permissions for fetching and saving image. Please grant " + missingPermissionsText);

            } else {
                // On the first request, or when no rationale is due, both permissions are
                // requested together and the answer arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PICK_IMAGE_REQUEST_PERMISSION);
            }
        }
    }

    /**
     * Shows a non-cancelable dialog. Settings opens this app's details page under
     * SETTING_REQUEST_PERMISSION, so onActivityResult re-checks permissions on return; Cancel only
     * dismisses it.
     */
    public void openUtilityDialog(final Context ctx, final String messageID) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ctx);
        alertDialogBuilder.setMessage(messageID);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Settings", (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, SETTING_REQUEST_PERMISSION);
        });
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        alertDialogBuilder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PICK_IMAGE_REQUEST_PERMISSION) {
            if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showOption();
            } else {
                Toast.makeText(WelcomeActivity.this, "Unable to get required Permission.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts an empty body to the registerEvent endpoint. On Code 200 it completes the welcome step
     * and opens MiniProfileActivity exactly as Next does; otherwise it toasts the server's
     * Message.
     */
    private void registerEvent() {
        try {
            L.e("Event Registration : ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector("");
        connector.setDataDowmloadListner(result -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ResponseStatus = jsonObject.getInt("Code");
                if (ResponseStatus == 200) {
                    jsonObject.getString("Message");
                    AppPreferences.setIsWelcomecomplete(getApplicationContext(),true);
                    Intent intent = new Intent(this, MiniProfileActivity.class);
                    intent.putExtra("isEdit",false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        connector.execute(AppUtils.registerEvent);
    }

    /**
     * Shows a progress dialog on the UI thread, uploads in the background, then parses the reply
     * and navigates on the UI thread.
     */
    class UpdateProfile extends AsyncTask<String, String, String> {
        ProgressDialog pd = new ProgressDialog(WelcomeActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String outputres = "";
            try {
                // The userid field is always sent, and the image file is added only when a cropped
                // path exists.
                MultipartUtility multipart = new MultipartUtility(AppUtils.UpdateProfilePic, "UTF-8");
                multipart.addFormField("userid", AppPreferences.getID(getApplicationContext()));
                if (!imagefilepath.equals("")) {
                    multipart.addFilePart("profile_image", new File(imagefilepath));
                }
                // Response lines are joined without separators into one JSON string. Any exception
                // leaves it empty, which the JSON parse in onPostExecute rejects, so only the
                // dialog is dismissed.
                for (String line : multipart.finish()) {
                    outputres = outputres + line;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return outputres;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pd != null) {
                pd.dismiss();
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                int ResponseStatus = jsonObject.getInt("Code");
                String Message = jsonObject.getString("Message");
                // The server Message is toasted for every parsed reply, whether it succeeded or
                // failed.
                AppUtils.toast(WelcomeActivity.this, Message);
                if (ResponseStatus == 200) {
                    JSONObject Jobj = jsonObject.getJSONObject("Payload");
                    // The stored image URL is replaced only when the payload has a non-blank
                    // profile_image and a new photo was chosen. Navigation then matches the
                    // no-photo path of Next.
                    if (Jobj.has("profile_image")) {
                        if (is_profilepic_change == true) {
                            String profile_image = Jobj.getString("profile_image");
                            if (profile_image.trim().length() > 0) {
                                AppPreferences.setImage(WelcomeActivity.this, profile_image);
                            }
                        }
                    }
                    AppPreferences.setIsWelcomecomplete(getApplicationContext(),true);
                    Intent intent = new Intent(WelcomeActivity.this, MiniProfileActivity.class);
                    intent.putExtra("isEdit",false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
