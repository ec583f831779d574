/*
 * Collects one business card contact and uploads it. The user captures or picks a card photo and
 * crops it, and the form then fills name, organisation, designation, email and mobile from a
 * text-reading service. Everything is then posted with the image as a multipart form. onCreate
 * loads the action, category and template spinners from the server and builds a location client
 * whose last fix fills the location field with a city name. The image path runs from camera or
 * gallery through the cropper into setImage, which rewrites the file upright, stores it in
 * finalImagePath and starts ImageToBase64ConvertTask; submit later reads that same path. Each
 * spinner list starts with a "Select" placeholder, so a spinner position indexes the matching id
 * list directly.
 */
package com.brilator.Activities.instituteConsultant;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.brilator.Models.Country;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.MultipartUtility;
import com.brilator.async.ServerConnector;
import com.brilator.db.CountryManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadBusinessCardDetailActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = UploadBusinessCardDetailActivity.class.getName();

    /**
     * Request codes for activity results and permission prompts; onActivityResult and
     * onRequestPermissionsResult route on them, so each must stay distinct from the others and
     * from the cropper's own request code.
     */
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_GALLERY = 1002;
    private static final int REQUEST_STORAGE_PERMISSION = 1003;

    /**
     * LOCATION_PERMISSION is both the location permission request code and the request code for
     * the location settings screen, so returning from either one retries displayLocation.
     */
    private final static int LOCATION_PERMISSION = 1014, PLAY_SERVICES_RESOLUTION_REQUEST = 1013;
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 1012;

    /**
     * Path of the current upright card image; it is empty until setImage runs, and
     * isAllFieldsValid refuses to submit while it is null or empty.
     */
    private String finalImagePath = "";
    /**
     * Content URI the camera writes to. It is set in openCameraIntent before launch and read back
     * in onActivityResult, which takes the photo from here rather than from the result intent.
     */
    private Uri cameraImageFileUri;
    private String mCurrentPhotoPath;
    /**
     * Intent extra key; a caller may pass a file path under it, and onCreate then shows that image
     * and starts text reading as though it had just been cropped.
     */
    public static final String EXTRA_CROPPED_IMAGE_PATH = "image path";

    private Toolbar toolbar;
    private EditText et_delegateName, et_organizationName, et_email, et_phoneNo, et_designation, et_location,
            et_remarksMeetingNote;
    private Button btn_submit;
    private ImageView iv_businessCard;
    private TextView tv_templateMsg, tv_dateMailSend;
    private AppCompatSpinner spnr_countries, spnr_action, spnr_category, spnr_template;

    /**
     * Parallel name and id lists for the three server-loaded spinners. Index 0 of each pair is the
     * "Select"/"-1" placeholder, so the selected position picks the id at the same index; they
     * stay null until the matching response is handled.
     */
    private ArrayList<String> actionName, actionId, categoryName, categoryId, templateName, templateId;
    /**
     * Country rows from the local database with a placeholder at index 0; this same list backs the
     * country spinner, so spinner positions index it directly.
     */
    private List<Country> countryList;

    /**
     * Built only when Play services are available and null otherwise, which makes onStart and
     * onDestroy skip it.
     */
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_business_card_detail);

        setToolBar();
        setTouchListenerForNonETV(findViewById(R.id.ll_details));

        // initViews must run before setImage below, which writes into iv_businessCard and, through
        // the text-reading task, into the text fields.
        initViews();

        // checkPlayServices returns false when services are missing, so mGoogleApiClient stays
        // null and no location lookup ever starts.
        if (checkPlayServices()) {
            // Building the GoogleApi client
            buildGoogleApiClient();
        }

        // The three loads run side by side and only the action load shows a progress dialog.
        // Offline, the spinners get no adapter, and validation then blocks submit at the action
        // spinner.
        if (AppUtils.isConnectingToInternet(UploadBusinessCardDetailActivity.this)) {
            getActionsTask();
            getCategoriesTask();
            getTemplatesTask();
        } else {
            AppUtils.toast(UploadBusinessCardDetailActivity.this, "No internet connection");
        }

        // A path handed in by the launching screen goes straight to setImage, skipping camera,
        // gallery and cropping; a null or blank value is ignored.
        if (getIntent().hasExtra(EXTRA_CROPPED_IMAGE_PATH)) {
            String cropImagePath = getIntent().getStringExtra(EXTRA_CROPPED_IMAGE_PATH);
            if (cropImagePath != null && !cropImagePath.trim().isEmpty()) {
                setImage(cropImagePath);
            }
        }

    }

    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setTitle("Upload Business Card");
    }

    /**
     * Method to verify google play services on the device
     * */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A recoverable problem shows the Play services dialog and an unrecoverable one closes the
        // screen; both return false, so callers build the location client only on success.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                AppUtils.showToastShort(getApplicationContext(), "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // connect is asynchronous; once it succeeds, onConnected calls displayLocation to fill the
        // location field.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen re-runs the check, which may show the dialog again or close
        // the screen; the location client is not rebuilt here.
        checkPlayServices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released when the screen goes, so coming back from a picker does not fill the location again.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    private void initViews() {

        et_delegateName = (EditText) findViewById(R.id.et_delegateName);
        et_organizationName = (EditText) findViewById(R.id.et_organizationName);
        et_email = (EditText) findViewById(R.id.et_email);
        et_phoneNo = (EditText) findViewById(R.id.et_phoneNo);
        et_designation = (EditText) findViewById(R.id.et_designation);
        et_location = (EditText) findViewById(R.id.et_location);
        et_remarksMeetingNote = (EditText) findViewById(R.id.et_remarksMeetingNote);
        tv_templateMsg = (TextView) findViewById(R.id.tv_templateMsg);
        tv_dateMailSend = (TextView) findViewById(R.id.tv_dateMailSend);
        tv_dateMailSend.setOnClickListener(this);

        spnr_countries = (AppCompatSpinner) findViewById(R.id.spnr_countries);
        spnr_action = (AppCompatSpinner) findViewById(R.id.spnr_action);
        spnr_category = (AppCompatSpinner) findViewById(R.id.spnr_category);
        spnr_template = (AppCompatSpinner) findViewById(R.id.spnr_template);

        iv_businessCard = (ImageView) findViewById(R.id.iv_businessCard);
        iv_businessCard.setOnClickListener(this);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        // Touching the scroll area drops focus from the current field; returning false lets the
        // scroll view still handle the touch and scroll.
        final ScrollView scroll = (ScrollView) findViewById(R.id.scrollView);
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scroll.clearFocus();
                return false;
            }
        });

        // Countries come from the local database, so this spinner is filled even offline, unlike
        // the server-loaded ones.
        setCountryAdapter();
    }

    private void setCountryAdapter() {
        countryList = CountryManager.getCountries();

        // A placeholder with id "-1" goes first so position 0 means nothing chosen;
        // isAllFieldsValid rejects that position.
        Country country = new Country();
        country.setName("Select");
        country.setId("-1");
        countryList.add(0, country);

        ArrayAdapter countryAdapter = new ArrayAdapter(UploadBusinessCardDetailActivity.this,
                R.layout.item_spinner_layout, countryList);
        spnr_countries.setAdapter(countryAdapter);

    }

    private boolean isAllFieldsValid() {
        String email;
        // Checks run in a fixed order and stop at the first failure, which shows a toast and
        // focuses that view: image, email present, email format, action, category, country. Name,
        // organisation, phone, designation, location, remarks, template and date are not checked.
        if (finalImagePath == null || finalImagePath.isEmpty()) {
            AppUtils.showToastShort(UploadBusinessCardDetailActivity.this, "Please upload business card image ");
            AppUtils.requestFocus(iv_businessCard);
            return false;
        } else {
            email = et_email.getText().toString().trim();
            if (email.isEmpty()) {
                AppUtils.showToastShort(UploadBusinessCardDetailActivity.this, "Please enter email");
                AppUtils.requestFocus(et_email);
                return false;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                AppUtils.showToastShort(UploadBusinessCardDetailActivity.this, "Please enter valid email");
                AppUtils.requestFocus(et_email);
                return false;
            } else if (spnr_action.getAdapter() == null || spnr_action.getSelectedItemPosition() == 0
                    || spnr_action.getSelectedItemPosition() == -1) {
                AppUtils.showToastShort(UploadBusinessCardDetailActivity.this, "Please select action");
                AppUtils.requestFocus(spnr_action);
                return false;
            } else if (spnr_category.getAdapter() == null || spnr_category.getSelectedItemPosition() == 0
                    || spnr_category.getSelectedItemPosition() == -1) {
                AppUtils.showToastShort(UploadBusinessCardDetailActivity.this, "Please select category");
                AppUtils.requestFocus(spnr_category);
                return false;
            } else if (spnr_countries.getAdapter() == null || spnr_countries.getSelectedItemPosition() == -1
                    || spnr_countries.getSelectedItemPosition() == 0) {
                AppUtils.showToastShort(UploadBusinessCardDetailActivity.this, "Please select Country");
                AppUtils.requestFocus(spnr_countries);
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_businessCard:
                // The image dialog opens only with storage permission; otherwise the request is
                // made, and onRequestPermissionsResult opens the dialog once it is granted.
                if (checkStoragePermission()) {
                    pickImageOptionDialog();
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.btn_submit:
                // Validation runs before the connectivity check, so field errors are reported
                // first even when offline.
                if (isAllFieldsValid()) {
                    if (AppUtils.isConnectingToInternet(UploadBusinessCardDetailActivity.this)) {
                        new UploadBusinessDetailTask().execute();
                    } else {
                        AppUtils.showToastShort(UploadBusinessCardDetailActivity.this, "No internet connection");
                    }
                }
                break;
            case R.id.tv_dateMailSend:
                openDatePicker();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results count only with RESULT_OK; both routes end in the cropper,
        // whose own result comes back through the crop branch further down.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA: {
                    try {
                        // The camera saved into cameraImageFileUri, set before launch, so that URI
                        // rather than data is handed to the cropper.
                        startImageCropping(cameraImageFileUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case REQUEST_GALLERY:
                    if (data != null) {
                        Uri imageUri = data.getData();
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor =
                                getContentResolver().query(imageUri, projection, null, null, null);
                        // A provider may give no cursor, no row or no file path column; the
                        // path is not needed for cropping.
                        if (cursor != null && cursor.moveToFirst()) {
                            int column = cursor.getColumnIndex(projection[0]);
                            String imagePath = column < 0 ? null : cursor.getString(column);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        startImageCropping(imageUri);
                    }
                    break;
            }
        }

        // This sits outside the RESULT_OK block because the location settings screen launched with
        // this code does not return RESULT_OK; displayLocation then runs whatever the result code.
        if (requestCode == LOCATION_PERMISSION) {
            displayLocation();
        }


        // On success the path of the cropper's output URI is used as a file path, which setImage
        // reads and overwrites; a crop error or cancel leaves the previous image and
        // finalImagePath unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                setImage(result.getUri().getPath());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }

    }

    private void startImageCropping(Uri cameraImageUri) {
        // Starts the cropper with default options; its result returns to onActivityResult under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(cameraImageUri).start(UploadBusinessCardDetailActivity.this);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs once the client connected in onStart is ready; this is the first point at which
        // getLastLocation can return a fix.
        displayLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void pickImageOptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadBusinessCardDetailActivity.this);
        builder.setMessage("Please select option");
        builder.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent photoPickerIntent =
                        new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, REQUEST_GALLERY);
                dialogInterface.dismiss();
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Camera permission is checked separately from storage; when it is missing the request is
        // made, and onRequestPermissionsResult calls openCameraIntent after a grant.
        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (checkCameraPermission()) {
                    openCameraIntent();
                } else {
                    requestCameraPermission();
                }
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }


    private void openCameraIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can take a picture, in which case nothing
        // happens.
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, so the camera is not started.
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The file is shared as a FileProvider content URI rather than a plain file URI,
                // and the authority string must match the provider's declared authority or
                // getUriForFile throws.
                cameraImageFileUri = FileProvider.getUriForFile(this,
                        "com.unicaa.fileprovider",
                        photoFile);
                // EXTRA_OUTPUT makes the camera app save the full-size photo into this file.
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        cameraImageFileUri);
                startActivityForResult(pictureIntent,
                        REQUEST_CAMERA);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each grant resumes the action that asked for it; a denial, or an empty grantResults from
        // an interrupted request, does nothing further.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageOptionDialog();
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraIntent();
            }
        } else if (requestCode == LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                displayLocation();
            }
        }
    }

    private boolean checkStoragePermission() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestStoragePermission() {
        // shouldShowRequestPermissionRationale is true after an earlier denial; the user is then
        // pointed to App Settings instead of being asked again. Otherwise the system prompt
        // appears, and its answer returns under REQUEST_STORAGE_PERMISSION.
        if (ActivityCompat.shouldShowRequestPermissionRationale(UploadBusinessCardDetailActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppUtils.openSettingIntentDialog(UploadBusinessCardDetailActivity.this, "External Storage permission allows us to do store images. Please allow this permission in App Settings.");
        } else {
            ActivityCompat.requestPermissions(UploadBusinessCardDetailActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_PERMISSION);
        }

    }

    private boolean checkCameraPermission() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestCameraPermission() {
        // Same pattern as requestStoragePermission, with the system prompt's answer routed by
        // PERMISSION_REQUEST_CODE_CAMERA.
        if (ActivityCompat.shouldShowRequestPermissionRationale(UploadBusinessCardDetailActivity.this,
                Manifest.permission.CAMERA)) {
            AppUtils.openSettingIntentDialog(UploadBusinessCardDetailActivity.this, "Camera permission is required. Please allow this permission in App Settings.");
        } else {
            ActivityCompat.requestPermissions(UploadBusinessCardDetailActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CODE_CAMERA);
        }

    }

    private void setImage(String imagePath) {
        // The path is stored before any decoding, so even if a later step throws, submit still
        // sends this file.
        finalImagePath = imagePath;
        int rotationAngle = 0;

        try {
            // EXIF orientation is read first so the saved pixels can be turned upright; for
            // example ORIENTATION_ROTATE_90 gives 90 and the matrix below turns the bitmap a
            // quarter turn, while NORMAL, a missing tag or any other value leaves 0.
            ExifInterface exif = new ExifInterface(imagePath);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = orientString != null ? Integer.parseInt(orientString) :
                    ExifInterface.ORIENTATION_NORMAL;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }

            //decode file
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
            // AppUtils.calculateInSampleSize can choose a downsampling factor against 360 by 270
            // before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            final int height = 270;
            final int width = 360;
            int originalDensity = options.outWidth;
            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            bfOptions.inSampleSize = AppUtils.calculateInSampleSize(options, width, height);
            bfOptions.inScaled = true;
            bfOptions.inDensity = originalDensity;
            bfOptions.inTargetDensity = options.inSampleSize * 100;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bfOptions);

            // The rotated copy is what gets saved, so the file itself becomes upright.
            Matrix matrix = new Matrix();
            matrix.setRotate(rotationAngle);

            // rotating bitmap
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);

            // The file at imagePath is overwritten in place as PNG, replacing the cropper's or
            // caller's output; the upload and the text-reading task both read this rewritten file.
            File dir_image = new File(imagePath);
            OutputStream fOut = new FileOutputStream(dir_image);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

            fOut.flush();
            fOut.close();

            iv_businessCard.setAdjustViewBounds(true);
            // Picasso's memory cache is bypassed because the file at this path has just been
            // rewritten, and a cached bitmap for the same path would show old content.
            Picasso.with(UploadBusinessCardDetailActivity.this).load(new File(imagePath))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(iv_businessCard);

            // Text reading starts only after the file is written, since the task decodes
            // finalImagePath from disk.
            if (finalImagePath != null && !finalImagePath.trim().isEmpty()) {
                new ImageToBase64ConvertTask().execute();
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        String imageFileName = "JPEG_" + timeStamp + "_";
        // Photos go in the app's own external Pictures directory, created if missing; the camera
        // app writes there through the content URI made in openCameraIntent.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // createTempFile puts a random part between the prefix and ".jpg", so two photos taken
        // within the same second still get different files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Method to display the location on UI
     */
    private void displayLocation() {

        // Either fine or coarse permission is enough to go on; with neither, only fine is
        // requested, and the answer re-enters this method through onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
            return;
        }

        // getLastLocation gives the last cached fix and may be null, for instance when no fix has
        // been taken since location was switched on.
        mLastLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            String cityName;
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();

            // Locale.US makes the geocoder return place names in English whatever the device
            // language.
            Geocoder geocoder = new Geocoder(UploadBusinessCardDetailActivity.this, Locale.US);
            try {
                // Only the top match is asked for; the city goes into the location field only when
                // that address has a locality, and a typed value stays otherwise.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

                if (addresses.size() > 0) {
                    cityName = addresses.get(0).getLocality();
                    String countryName = addresses.get(0).getCountryName();
                    if (cityName != null) {
                        et_location.setText(cityName);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // With no fix, the user is prompted only when GPS is off; if GPS is on but no fix
            // exists yet, nothing is shown and the field is left as it is.
            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!enabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UploadBusinessCardDetailActivity.this);
                builder.setMessage("Please turn on the GPS.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The preference records that the user chose to turn GPS on, and the
                        // settings screen is opened with LOCATION_PERMISSION so that
                        // onActivityResult retries displayLocation on return.
                        AppPreferences.setIsGpsOn(UploadBusinessCardDetailActivity.this, true);
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_PERMISSION);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    private void getTemplatesTask() {
        String userDataURLParam = "";
        try {
            // The query string carries user_id and user_type URL-encoded; if building it throws,
            // the request is still sent with an empty parameter string.
            userDataURLParam = "user_id" + "=" + URLEncoder.encode(AppPreferences.getID(UploadBusinessCardDetailActivity.this), "UTF-8") + "&"
                    + "user_type" + "=" + URLEncoder
                    .encode(AppPreferences.getUserType(UploadBusinessCardDetailActivity.this), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector serverconnectDataRetreiver = new ServerConnector(userDataURLParam);
        serverconnectDataRetreiver.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String downloadData) {

                try {

                    // The lists are rebuilt on every response with the placeholder first, so
                    // spinner position 0 always maps to id "-1".
                    templateId = new ArrayList<>();
                    templateName = new ArrayList<>();
                    templateName.add("Select");
                    templateId.add("-1");

                    JSONObject rootObj = new JSONObject(downloadData);
                    // Code, Message and Payload form the response envelope used by every call
                    // here; a Code other than 200 shows Message in tv_templateMsg rather than in a
                    // toast.
                    int responseCode = rootObj.getInt("Code");
                    String message = rootObj.getString("Message");
                    if (responseCode == 200) {
                        tv_templateMsg.setVisibility(View.GONE);
                        JSONObject jsonObj = rootObj
                                .getJSONObject("Payload");

                        JSONArray jsonArray = jsonObj
                                .getJSONArray("template_lists");

                        // Each row adds its name and its id together, so both lists stay the same
                        // length and an index in one matches the other.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject eachTemplate = jsonArray
                                    .getJSONObject(i);
                            templateName.add(eachTemplate.getString("title"));
                            templateId.add(eachTemplate.getString("id"));

                        }

                    } else {
                        tv_templateMsg.setVisibility(View.VISIBLE);
                        tv_templateMsg.setText(message);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The adapter is set in finally, so even a null or malformed response leaves a
                    // spinner holding just "Select"; submit then sends "-1" as the template.
                    ArrayAdapter templateAdapter = new ArrayAdapter(UploadBusinessCardDetailActivity.this,

                            R.layout.item_spinner_layout, templateName);
                    spnr_template.setAdapter(templateAdapter);
                }

            }
        });
        // Unlike the action and category loads, this request makes no setIsget call and sends the
        // encoded user parameters.
        serverconnectDataRetreiver.execute(AppUtils.TemplatesListApi);
    }

    /**
     * Creating google api client object
     */
    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for connection callbacks with only the location API added;
        // connecting happens later, in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();
    }

    private void getActionsTask() {
        // The dialog is dismissed on every path below: in finally after parsing, whether or not
        // parsing failed, and in the null-response branch.
        final ProgressDialog pd = new ProgressDialog(UploadBusinessCardDetailActivity.this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        ServerConnector serverconnectDataRetreiver = new ServerConnector("");
        serverconnectDataRetreiver.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String downloadData) {

                // A null response leaves actionName and actionId unset and the spinner without an
                // adapter, which isAllFieldsValid treats as no selection.
                if (downloadData != null) {
                    try {

                        actionId = new ArrayList<>();
                        actionName = new ArrayList<>();
                        actionName.add("Select");
                        actionId.add("-1");

                        JSONObject rootObj = new JSONObject(downloadData);
                        int responseCode = rootObj.getInt("Code");
                        String message = rootObj.getString("Message");
                        if (responseCode == 200) {

                            JSONObject jsonObj = rootObj
                                    .getJSONObject("Payload");

                            JSONArray jsonArray = jsonObj
                                    .getJSONArray("action_lists");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject eachAction = jsonArray
                                        .getJSONObject(i);
                                // Id and name are added in the same step for each row, keeping the
                                // two lists aligned by index.
                                actionId.add(eachAction.getString("id"));
                                actionName.add(eachAction.getString("title"));

                            }

                        } else {
                            AppUtils.showToastShort(UploadBusinessCardDetailActivity.this, message);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Set in finally so a partial parse still shows the placeholder plus any
                        // rows read before the failure.
                        ArrayAdapter actionAdapter = new ArrayAdapter(UploadBusinessCardDetailActivity.this,
                                R.layout.item_spinner_layout, actionName);
                        spnr_action.setAdapter(actionAdapter);
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }

                } else {
                    AppUtils.showToastShort(UploadBusinessCardDetailActivity.this, "Server error!");
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }

            }
        });
        serverconnectDataRetreiver.setIsget(true);
        serverconnectDataRetreiver.execute(AppUtils.MasterActions);
    }

    private void getCategoriesTask() {
        // Same pattern as getActionsTask but without a progress dialog: placeholder first, aligned
        // id and name lists, adapter set in finally, and a null response leaving the spinner
        // without an adapter.
        ServerConnector serverconnectDataRetreiver = new ServerConnector("");
        serverconnectDataRetreiver.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String downloadData) {

                if (downloadData != null) {
                    try {

                        categoryId = new ArrayList<>();
                        categoryName = new ArrayList<>();
                        categoryName.add("Select");
                        categoryId.add("-1");

                        JSONObject rootObj = new JSONObject(downloadData);
                        int responseCode = rootObj.getInt("Code");
                        String message = rootObj.getString("Message");
                        if (responseCode == 200) {

                            JSONObject jsonObj = rootObj
                                    .getJSONObject("Payload");

                            JSONArray jsonArray = jsonObj
                                    .getJSONArray("category_lists");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject eachCategory = jsonArray
                                        .getJSONObject(i);
                                categoryId.add(eachCategory.getString("id"));
                                categoryName.add(eachCategory.getString("title"));

                            }

                        } else {
                            AppUtils.showToastShort(UploadBusinessCardDetailActivity.this, message);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        ArrayAdapter categoryAdapter = new ArrayAdapter(UploadBusinessCardDetailActivity.this,
                                R.layout.item_spinner_layout, categoryName);
                        spnr_category.setAdapter(categoryAdapter);
                    }
                } else {
                    AppUtils.showToastShort(UploadBusinessCardDetailActivity.this, "Server error!");
                }

            }
        });
        serverconnectDataRetreiver.setIsget(true);
        serverconnectDataRetreiver.execute(AppUtils.MasterCategories);
    }

    private void openDatePicker() {
        // The picker opens on today's date.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        DatePickerDialog mDatePicker = new DatePickerDialog(UploadBusinessCardDetailActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear,
                                          int selectedmonth, int selectedday) {
                        // DatePicker months are zero-based like Calendar.MONTH and
                        // SimpleDateFormat prints them one-based: selectedmonth 2 with selectedday
                        // 5 becomes "05/03/" followed by the year. The submit task converts this
                        // dd/MM/yyyy text to yyyy-MM-dd.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, selectedyear);
                        cal.set(Calendar.MONTH, selectedmonth);
                        cal.set(Calendar.DAY_OF_MONTH, selectedday);

                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        try {
                            String dateString = dateFormat.format(cal.getTime());
                            tv_dateMailSend.setText(dateString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tv_dateMailSend.setText(selectedday + "/" + selectedmonth + "/" + selectedyear);
                        }
                    }
                }, year, month, day);

        // The minimum is the current moment, so days before today cannot be picked.
        mDatePicker.getDatePicker().setMinDate( Calendar.getInstance().getTimeInMillis());
        mDatePicker.show();

    }

    /**
     * Hides the soft keyboard when the given view is touched, unless it is an EditText; only that
     * one view gets the listener, not its children, and returning false lets the touch carry on to
     * normal handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setTouchListenerForNonETV(View view) {

        if (view != null && !(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftKeyboard(UploadBusinessCardDetailActivity.this);
                    return false;
                }
            });
        }

    }

    /**
     * Posts the card image and form fields as one multipart request in the background and closes
     * the screen when the server answers with Code 200.
     */
    @SuppressLint("StaticFieldLeak")
    public class UploadBusinessDetailTask extends AsyncTask<Void, Integer, String> {
        /**
         * Created with the task, so each execute has its own non-cancelable dialog, which
         * onPostExecute dismisses on every path.
         */
        ProgressDialog pd = new ProgressDialog(UploadBusinessCardDetailActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {

                // The file is checked on the background thread. If it is missing, the result stays
                // empty, the JSON parse in onPostExecute fails, and the save is reported as failed.
                final File cardImagePath = new File(finalImagePath);
                if (cardImagePath.exists()) {

                    String cUrl = AppUtils.UploadBusinessCardDetailApi;
                    String charset = "UTF-8";

                    String attendingEvent;
                    // attendingEvent falls back to the stored current location when the stored
                    // event is blank.
                    if (AppPreferences.getAttendingEvent(UploadBusinessCardDetailActivity.this).trim().isEmpty()) {
                        attendingEvent = AppPreferences.getCurrentLocation(UploadBusinessCardDetailActivity.this);
                    } else {
                        attendingEvent = AppPreferences.getAttendingEvent(UploadBusinessCardDetailActivity.this);
                    }

                    String templateVal = "";
                    // The template is optional: position 0 sends the placeholder id "-1", and only
                    // a missing adapter or no selection sends an empty string.
                    if (spnr_template.getAdapter() != null && spnr_template.getSelectedItemPosition() >= 0 ) {
                        templateVal = templateId.get(spnr_template.getSelectedItemPosition());
                    }

                    // This JSON copy of the fields is only logged; the server receives the
                    // multipart form built below.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("card_image", cardImagePath.getAbsolutePath());
                    jsonObject.put("user_id", AppPreferences.getID(UploadBusinessCardDetailActivity.this));
                    jsonObject.put("user_type", AppPreferences.getUserType(UploadBusinessCardDetailActivity.this));
                    jsonObject.put("delegate_name", et_delegateName.getText().toString().trim());
                    jsonObject.put("org_name", et_organizationName.getText().toString().trim());
                    jsonObject.put("email", et_email.getText().toString().trim());
                    jsonObject.put("location", et_location.getText().toString().trim());
                    // These lookups rely on isAllFieldsValid having required a real position, 1 or
                    // more, for country, action and category, whose lists hold the placeholder at
                    // index 0.
                    jsonObject.put("country_id", countryList.get(spnr_countries.getSelectedItemPosition()).getId());
                    jsonObject.put("action", actionId.get(spnr_action.getSelectedItemPosition()));
                    jsonObject.put("remarks", et_remarksMeetingNote.getText().toString().trim());
                    jsonObject.put("template", templateVal);
                    jsonObject.put("email_date", AppUtils.dateFormat(tv_dateMailSend.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
                    jsonObject.put("designaion", et_designation.getText().toString().trim());
                    jsonObject.put("mobile", et_phoneNo.getText().toString().trim());
                    jsonObject.put("category", categoryId.get(spnr_category.getSelectedItemPosition()));
                    jsonObject.put("attendingEvent", attendingEvent );

                    AppLogger.logD(TAG, "Sending params: " + jsonObject.toString());

                    // Field names are sent exactly as written, "designaion" included; renaming one
                    // here changes what the server receives.
                    MultipartUtility multipart = new MultipartUtility(cUrl, charset);
                    multipart.addFilePart("card_image", cardImagePath);
                    multipart.addFormField("user_id", AppPreferences.getID(UploadBusinessCardDetailActivity.this));
                    multipart.addFormField("user_type", AppPreferences.getUserType(UploadBusinessCardDetailActivity.this));
                    multipart.addFormField("delegate_name", et_delegateName.getText().toString().trim());
                    multipart.addFormField("org_name", et_organizationName.getText().toString().trim());
                    multipart.addFormField("email", et_email.getText().toString().trim());
                    multipart.addFormField("location", et_location.getText().toString().trim());
                    multipart.addFormField("country_id", countryList.get(spnr_countries.getSelectedItemPosition()).getId());
                    multipart.addFormField("action", actionId.get(spnr_action.getSelectedItemPosition()));
                    multipart.addFormField("remarks", et_remarksMeetingNote.getText().toString().trim());
                    multipart.addFormField("template", templateVal);
                    multipart.addFormField("email_date", AppUtils.dateFormat(tv_dateMailSend.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
                    multipart.addFormField("designaion", et_designation.getText().toString().trim());
                    multipart.addFormField("mobile", et_phoneNo.getText().toString().trim());
                    multipart.addFormField("category", categoryId.get(spnr_category.getSelectedItemPosition()));
                    multipart.addFormField("attendingEvent", attendingEvent );

                    // finish sends the request and returns the response body as lines, which are
                    // joined here without separators into one JSON string.
                    List<String> response = multipart.finish();
                    for (String line : response) {
                        result += line;
                    }


                } else {
                    // Toasts must be shown on the main thread, so the missing-file notice is
                    // posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!cardImagePath.exists()) {
                                AppUtils.showToastShort(UploadBusinessCardDetailActivity.this, "Captured card image file does not exist.");
                            }

                        }
                    });

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // An empty or non-JSON result lands in the catch block, which says the save failed.
                // The activity stays open, and only a Code of 200 finishes it.
                JSONObject rootObj = new JSONObject(s);
                int responseCode = rootObj.getInt("Code");
                String message = rootObj.getString("Message");
                if (responseCode == 200) {
                    finish();
                }
                // The server's Message is toasted for any Code, so a rejected save keeps the user
                // on the form with that message.
                AppUtils.showToastLong(UploadBusinessCardDetailActivity.this, message);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToastShort(UploadBusinessCardDetailActivity.this, "Server error!");
            } finally {
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ImageToBase64ConvertTask extends AsyncTask<Void,String,String> {

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before decoding and dismissed on every path: an empty encoding, a null reply,
            // or after parsing, whether it succeeded or not.
            pd = new ProgressDialog(UploadBusinessCardDetailActivity.this);
            pd.setMessage("Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // finalImagePath holds the rewritten PNG, decoded here at full size and
                // recompressed as JPEG at quality 100; a failed decode gives null, compress then
                // throws, and the empty result skips the request.
                Bitmap bitmap = BitmapFactory.decodeFile(finalImagePath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Base64.DEFAULT inserts line breaks into the output; JSONObject escapes them when
                // the value is put into the request body.
                return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null && !s.trim().isEmpty()) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("image", s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The JSON text is the request body, and setHeaderTypeAppJson marks it as
                // application/json.
                ServerConnector serverconnectDataRetreiver = new ServerConnector(jsonObject.toString());
                serverconnectDataRetreiver.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                    @Override
                    public void OnResponse(String downloadData) {
                        if (downloadData != null) {
                            AppLogger.logD("ARV", "Read card detail  :" + downloadData);
                            try {
                                JSONObject jsonObject = new JSONObject(downloadData);
                                String person = "";
                                String address = "";
                                String cardText = "";
                                // PERSON, ADDRESS and CARD_TEXT are read only when present, so a
                                // reply without them still parses.
                                if (jsonObject.has("PERSON")) {
                                    person = jsonObject.getString("PERSON");
                                }
                                if (jsonObject.has("ADDRESS")) {
                                    address = jsonObject.getString("ADDRESS");
                                }
                                if (jsonObject.has("CARD_TEXT")) {
                                    cardText = jsonObject.getString("CARD_TEXT");
                                }

                                // These five keys are required and all are read before any field
                                // is written, so one missing key throws and leaves every field as
                                // it was; when all are present they overwrite whatever was typed.
                                String name = jsonObject.getString("NAME");
                                String orgName = jsonObject.getString("ORGANIZATION");
                                String designation = jsonObject.getString("DESIGNATION");
                                String email = jsonObject.getString("EMAIL");
                                String mobile = jsonObject.getString("MOBILE");

                                et_delegateName.setText(name);
                                et_organizationName.setText(orgName);
                                et_designation.setText(designation);
                                et_email.setText(email);
                                et_phoneNo.setText(mobile);

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                pd.dismiss();
                            }

                        } else {
                            pd.dismiss();
                        }
                    }
                });
                serverconnectDataRetreiver.setHeaderTypeAppJson(true);
                serverconnectDataRetreiver.execute(AppUtils.GetTextFromImageAPI);
            } else {
                pd.dismiss();
            }
        }
    }
}
