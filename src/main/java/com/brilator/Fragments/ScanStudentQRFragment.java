/*
 * Lets the signed-in user look up a person by code, and shows the user's own stored code as a QR
 * image. The code can be typed in, read by the camera scanner activity, or delivered in a local
 * broadcast. Each of these routes calls searchOrganizationQRCodeTask, which sends the user's id,
 * type, stored city and the code to the server, then opens a student or agent detail screen based
 * on the payload. When Play services is available, a Google API client is built and connected
 * between onStart and onStop, and displayLocation uses it to geocode the last known location into
 * the city name that lookups send. The host must be HomeInstAgentActivity, because the action bar
 * setup casts the attached context to it.
 */
package com.brilator.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brilator.Activities.ScannedAgentDetail;
import com.brilator.Activities.StudentDetailActivity;
import com.brilator.Activities.instituteConsultant.BarCodeScannerActivity;
import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Listners.ScanListener;
import com.brilator.Models.studentScanCode.StudentScanCodeResponse;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.application.MySingleton;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;
import com.brilator.notificationhandler.MyNotificationReceivedHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements the Play services callbacks for its location client, and ScanListener so a scanned
 * user can be reported as a toast.
 */
public class ScanStudentQRFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, ScanListener {
/**
 * Action the receiver is filtered on; onReceive ignores broadcasts with any other action.
 */
public static final String LOCAL_BROADCAST_ACTION = "com.unicaa.broadcast.activity.LOCAL_BROADCAST";
/**
 * Extra key under which a broadcast carries a JSON string; onReceive reads sender_type and
 * notification_id from it.
 */
public static final String LOCAL_BROADCAST_SOURCE = "SCANNED_USER_ID";

public static final String TAG = ScanStudentQRFragment.class.getCanonicalName();
private CardView cardView_scanCode;
/**
 * Null when Play services was unavailable in onCreateView, which is why onStart and onStop check
 * it.
 */
private GoogleApiClient mGoogleApiClient;
private Location mLastLocation;
private Button btn_search;
private EditText et_unicaCode;
private Context context;
/**
 * Replaced by a new dialog on each lookup; the response handler dismisses whichever one is
 * current.
 */
private ProgressDialog pd;
private String code;
LocalBroadcastManager localBroadcastManager =null;
NotificationBroadcastListener notificationBroadcastListener = null;

ProgressBar progress_bar;
ImageView qrcode;
TextView uniccodetv;
MyNotificationReceivedHandler myNotificationReceivedHandler;


/**
 * Screen width in pixels, set in initViews before the QR task starts and used as the size of the
 * generated image.
 */
int width = 0;

/**
 * Kept as a field so onResume can register the receiver with the action added in onCreateView.
 */
IntentFilter intentFilter = new IntentFilter();

public ScanStudentQRFragment() {
    // Required empty public constructor
}

public static ScanStudentQRFragment newInstance() {
    return new ScanStudentQRFragment();
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_scan_student_qr, container, false);
    // Reads the context stored in onAttach, which runs before onCreateView, so the cast below has
    // a value to work on.
    restoreActionbar();
    if (checkPlayServices()) {
        buildGoogleApiClient();
    }

    // The receiver is created here but only registered in onResume.
    localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    notificationBroadcastListener = new NotificationBroadcastListener();
    intentFilter.addAction(LOCAL_BROADCAST_ACTION);

    initViews(view);
    return view;
}

private void initViews(View view) {
    progress_bar = view.findViewById(R.id.progress_bar);
    uniccodetv = view.findViewById(R.id.uniccodetv);
    qrcode = view.findViewById(R.id.qrcode);
    qrcode.setOnClickListener(this);

    // Width is read before execute() so the background thread sees the final value; on a screen
    // 1080 pixels wide the code is generated at 1080.
    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    width = metrics.widthPixels;
    new GenerateCodeInBackgroundTask().execute();
    // The label shows the same stored code the task encodes, even if image generation fails.
    uniccodetv.setText(AppPreferences.getUniqueCode(getActivity()));
    et_unicaCode = view.findViewById(R.id.et_unicaCode);
    btn_search = view.findViewById(R.id.btn_search);
    btn_search.setOnClickListener(this);
    cardView_scanCode = view.findViewById(R.id.cardView_scanCode);
    cardView_scanCode.setOnClickListener(this);
}

/**
 * Builds the QR bitmap off the main thread while a progress bar is shown.
 */
private class GenerateCodeInBackgroundTask extends AsyncTask<Void, Void, Bitmap> {

    @Override
    protected void onPreExecute() {
        progress_bar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            String uniqueCode = AppPreferences.getUniqueCode(getActivity());
            L.e("Unique Code : " + uniqueCode);
            // An empty stored code produces no bitmap, and so does any exception; both cases
            // return null.
            if (!"".equals(uniqueCode)) {
                return AppUtils.generateQRCode(uniqueCode, width);
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves the image view as it was, and the finally block hides the progress
        // bar whether or not a bitmap arrived.
        try {
            if (bitmap != null) {
                qrcode.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (progress_bar != null) {
                progress_bar.setVisibility(View.GONE);
            }
        }
    }
}

@Override
public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
}

private void restoreActionbar() {
    // Assumes the attached context is an AppCompatActivity with a support action bar, and, on the
    // last line, a HomeInstAgentActivity exposing toggle.
    AppCompatActivity activity = (AppCompatActivity) context;
    ActionBar actionBar = activity.getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayShowCustomEnabled(false);
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setTitle("Scan QR Code");
    ((HomeInstAgentActivity) context).toggle.setDrawerIndicatorEnabled(true);
}

@Override
public void onClick(View v) {
    switch (v.getId()){
        case R.id.btn_search:
            // The trimmed text must be non-empty; otherwise focus returns to the field with a
            // prompt and nothing is sent.
            if(!et_unicaCode.getText().toString().trim().isEmpty()){
                if (AppUtils.isConnectingToInternet(getContext())) {
                    // Typed codes are sent with isScanning Y, the same flag camera scans use; only
                    // broadcast-triggered lookups send N.
                    searchOrganizationQRCodeTask(et_unicaCode.getText().toString().trim(),"Y");

                }else{
                    AppUtils.showToastLong(getContext(),"No internet connection");
                }
            }else{
                AppUtils.requestFocus(et_unicaCode);
                AppUtils.showToastLong(getContext(),"Please enter QR code");

            }
            break;
        // Tapping either the card or the user's own QR image opens the scanner.
        case R.id.cardView_scanCode:
            openScan();
            break;
        case R.id.qrcode:
            openScan();
            break;
    }
}

/**
 * Opens the scanner directly if camera permission is held; otherwise requestCameraPermission
 * chooses between the system prompt and a settings dialog.
 */
public void openScan() {
    if (checkCameraPermission()) {
        openScanActivity();
    } else {
        requestCameraPermission();
    }
}

private void openScanActivity() {
    Intent intent = new Intent(getContext(), BarCodeScannerActivity.class);
    // onActivityResult acts on result code 1042, so the scanner activity has to finish with that
    // value for the scan to be used.
    startActivityForResult(intent,1042);
}

private boolean checkCameraPermission() {
    int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
    return result == PackageManager.PERMISSION_GRANTED;
}

private void requestCameraPermission() {
    // When the system reports that a rationale should be shown, which typically follows an earlier
    // denial, the user is pointed to App Settings instead of a new prompt.
    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
        AppUtils.openSettingIntentDialog(getContext(), "Camera permission is required. Please allow this permission in App Settings.");
    } else {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1012);
    }
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Code 1012 follows a camera request and opens the scanner when granted. Code 1014 follows the
    // location request in displayLocation and reruns it. A denial or an empty result does nothing.
    if (requestCode == 1012) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openScanActivity();
        }
    } else if (requestCode == 1014) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            displayLocation();
        }
    }
}

@SuppressLint("LongLogTag")
@Override
public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    if (resultCode == 1042) { // result received from BarCodeScannerActivity
        String code = intent.getStringExtra("scan code");
        // A missing "scan code" extra leaves the field untouched and sends nothing.
        if (code != null) {
            // The code is put into the field first and then read back trimmed, so a scan with
            // surrounding spaces is sent without them.
            et_unicaCode.setText(code);
            if (AppUtils.isConnectingToInternet(getContext())) {
                searchOrganizationQRCodeTask(et_unicaCode.getText().toString().trim(), "Y");
            }else{
                AppUtils.showToastShort(getContext(),"No internet connection");
            }
        }
    }
}

/**
 * Shows a blocking progress dialog, sends the parameters to AppUtils.SearchORGQRCode and routes
 * the reply inside the listener.
 */
private void searchOrganizationQRCodeTask(String code, String isScanning) {
    pd = new ProgressDialog(getContext());
    pd.setMessage("Please wait...");
    pd.setCanceledOnTouchOutside(false);
    pd.show();
    String data = "";
    try {
        // The same code is sent as both unica_code and org_reference_number, and city_name is
        // whatever displayLocation last stored. If building this string throws, data stays empty
        // and the request still goes out.
        data = "user_id=" + URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8")
                + "&unica_code=" + URLEncoder.encode(code, "UTF-8")
                + "&org_reference_number=" + URLEncoder.encode(code, "UTF-8")
                + "&isScanning=" + URLEncoder.encode(isScanning, "UTF-8")
                + "&city_name=" + URLEncoder.encode(AppPreferences.getCurrentLocation(getActivity()), "UTF-8")
                + "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(context), "UTF-8");
    } catch (Exception e) {
        e.printStackTrace();
    }
    AppLogger.logD(TAG, "Scan params :" + data);
    ServerConnector serverConnector = new ServerConnector(data);
    // Once the fragment has lost its context, the listener does nothing, including dismissing the
    // dialog.
    serverConnector.setDataDowmloadListner((String ServerData) -> {
        L.e("ORG Scan QR Code Response : " + ServerData);
        if (getContext() != null) {
            try {
                if (ServerData != null) {
                    AppLogger.logD(TAG, "Scan Code match Result " + ServerData);
                    JSONObject response = new JSONObject(ServerData);
                    // A detail screen opens only when Code is 200 and a Payload holds
                    // scaned_user_type; every other reply shows the server's Message as a toast.
                    int Code = response.getInt("Code");
                    if (Code == 200) {
                        if (response.has("Payload")) {
                            JSONObject payload = response.getJSONObject("Payload");
                            if (payload.has("scaned_user_type")) {
                                // An empty scaned_user_type marks a student. The flat payload is
                                // wrapped as Payload.student_detail so the whole response matches
                                // the StudentScanCodeResponse shape that Gson maps it into.
                                if (payload.getString("scaned_user_type").equalsIgnoreCase("")) {
                                    Gson gson = new GsonBuilder().create();
                                    JSONObject detail = new JSONObject();
                                    detail.put("student_detail", payload);
                                    response.put("Payload", detail);

                                    StudentScanCodeResponse studentScanCodeResponse = gson.fromJson(response.toString(), StudentScanCodeResponse.class);

                                    Intent i = new Intent(getActivity(), StudentDetailActivity.class);
                                    i.putExtra("student details", studentScanCodeResponse.getPayload().getStudent_detail());
                                    i.putExtra("show detail", false);
                                    startActivity(i);
                                } else {
                                    // Any non-empty type goes to the agent screen, which receives
                                    // the payload as a raw JSON string rather than as a parsed
                                    // model.
                                    Intent i = new Intent(getActivity(), ScannedAgentDetail.class);
                                    i.putExtra("agent details", payload.toString());
                                    i.putExtra("show detail", false);
                                    startActivity(i);
                                }
                            } else {
                                AppUtils.showToastLong(getContext(), response.getString("Message"));
                            }
                        } else {
                            AppUtils.showToastLong(getContext(), response.getString("Message"));
                        }
                    } else {
                        AppUtils.showToastLong(getContext(), response.getString("Message"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so the field is cleared and the dialog dismissed after a null
                // reply, a parse error or a navigation alike.
                et_unicaCode.setText("");
                if (pd != null) {
                    pd.dismiss();
                }
            }
        }
    });
    serverConnector.execute(AppUtils.SearchORGQRCode);
}

@Override
public void showScannedUser(String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
}

/**
 * Returns false whenever Play services is not ready. Before returning, it shows the resolution
 * dialog under request code 1013, or a toast when the error cannot be resolved by the user.
 */
private boolean checkPlayServices() {
    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getContext());
    if (resultCode != ConnectionResult.SUCCESS) {
        if (googleApiAvailability.isUserResolvableError(resultCode)) {
            googleApiAvailability.getErrorDialog(getActivity(), resultCode, 1013).show();
        } else {
            AppUtils.showToastShort(getContext().getApplicationContext(), "This device is not supported.");
        }
        return false;
    }
    return true;
}

/**
 * These callbacks are registered on the client but take no action; location is read only when
 * displayLocation runs.
 */
@Override
public void onConnected(@Nullable Bundle bundle) {

}

@Override
public void onConnectionSuspended(int i) {

}

@Override
public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

}

/**
 * Adds only the location API; the client is connected in onStart and disconnected in onStop.
 */
protected synchronized void buildGoogleApiClient() {
    mGoogleApiClient = new GoogleApiClient.Builder(getContext())
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API).build();
}

@Override
public void onResume() {
    super.onResume();
    // Called on each resume so a user who left to fix Play services is prompted again; the result
    // is not used here.
    checkPlayServices();
    // Registering here and unregistering in onPause means broadcasts are handled only while the
    // page is in the foreground.
    localBroadcastManager.registerReceiver(notificationBroadcastListener,intentFilter);
}

@Override
public void onPause() {
    super.onPause();
    localBroadcastManager.unregisterReceiver(notificationBroadcastListener);
}

@Override
public void onStart() {
    super.onStart();
    if (mGoogleApiClient != null) {
        mGoogleApiClient.connect();
    }
}

// Paired with onStart, which connects the client again when the page comes back.
@Override
public void onStop() {
    super.onStop();
    if (mGoogleApiClient != null) {
        mGoogleApiClient.disconnect();
    }
}

/**
 * Turns an incoming local broadcast into a lookup when the notification came from sender type SRQ.
 */
public class NotificationBroadcastListener extends BroadcastReceiver {

    public NotificationBroadcastListener() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LOCAL_BROADCAST_ACTION.equals(intent.getAction())) {
            String data = intent.getStringExtra(LOCAL_BROADCAST_SOURCE);
            try {
                JSONObject payload = new JSONObject(data);
                // A lookup starts only for SRQ payloads that carry a notification_id, and that id
                // is used as the code with isScanning N.
                if ("SRQ".equals(payload.getString("sender_type"))) {
                    if (payload.has("notification_id")) {
                        String qrCode = payload.getString("notification_id");
                        if (AppUtils.isConnectingToInternet(getContext())) {
                            searchOrganizationQRCodeTask(qrCode, "N");

                        }else{
                            AppUtils.showToastLong(getContext(),"No internet connection");
                        }
                    }
                }
                // Clears all app notifications for any parsed payload, SRQ or not; if parsing or
                // reading sender_type throws, this step is skipped.
                NotificationManager notificationManager = (NotificationManager) MySingleton.getContext().
                        getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            L.e("Notification Data : " + data);
        }
    }
}


/**
 * Needs fine or coarse location. With neither, it requests fine location under 1014 and returns,
 * and a grant reruns this method from onRequestPermissionsResult.
 */
private void displayLocation() {
    if (getContext() != null) {
        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1014);
            return;
        }
        /**
         *   Getting location co-ordinates
         */
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();
            String countryName = "";
            String cityName = "";
            Geocoder gcd = new Geocoder(getContext(), Locale.US);
            List<Address> addresses;
            try {
                // Asks for at most one address and stores only its locality; a null locality or an
                // empty list keeps the previously stored city.
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (addresses.size() > 0) {
                    cityName = addresses.get(0).getLocality();
                    countryName = addresses.get(0).getCountryName();

                    if (cityName != null) {
                        AppPreferences.setCurrentLocation(getContext(),cityName);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // With no last known fix, the user is prompted only when the GPS provider is off; if
            // GPS is on, nothing more happens.
            LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gps_enabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Please turn on the GPS.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Records the preference when the user accepts, before opening the
                        // location settings screen.
                        AppPreferences.setIsGpsOn(getContext(),true);
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert1 = builder.create();
                alert1.show();
            }
        }
    }
}

@Override
public void onDestroy() {
    super.onDestroy();
}
}
