/*
 * Shared static helpers: the server address and every endpoint URL built on it, colour tables,
 * connectivity and input checks, toasts and dialogs, intents for the dialer, browser, maps and
 * settings, image and QR code helpers, and a second SharedPreferences file for the dashboard grid,
 * the general info links, the course tab and the update dialog text. Nothing keeps state except
 * the constants, which are fixed when the class first loads, and that preferences file, which each
 * accessor opens anew.
 */
package com.brilator.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.brilator.Models.GridMenuData;
import com.brilator.R;
import com.brilator.application.MySingleton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AppUtils {

    /**
     * The one setting that points the app at its server: the system property "brilator.server".
     * Every endpoint below is built on it, and ServerConnector and MultipartUtility send the
     * literal example-host URLs of the code to it as well (see {@link #toServer(String)}).
     */
    public static final String SERVER = System.getProperty("brilator.server", "https://www.portal.example");
    private static final String API = SERVER + "/apknew/rest/";

    public static final String AcceptParticipationRequest = API + "AcceptParticipationRequest.php";
    public static final String AddAttendingEventAPI = API + "AddAttendingEventAPI.php";
    public static final String AddReferral = API + "AddReferral.php";
    public static final String AgentList = API + "AgentList.php";
    public static final String AgentMsg = API + "AgentMsg.php";
    public static final String AgentStudentReview = API + "AgentStudentReview.php";
    public static final String applicationStatus = API + "applicationStatus.php";
    public static final String ApplyCourseUrl = API + "ApplyCourseUrl.php";
    public static final String ApplyReferral = API + "ApplyReferral.php";
    public static final String ASIACreateMiniProfile = API + "ASIACreateMiniProfile.php";
    public static final String AsiaEventList = API + "AsiaEventList.php";
    public static final String AsiaregisterEvent = API + "AsiaregisterEvent.php";
    public static final String AsiaStudentsidemenu = API + "AsiaStudentsidemenu.php";
    public static final String CancelParticipationRequest = API + "CancelParticipationRequest.php";
    public static final String ChangeAttendingEventAPI = API + "ChangeAttendingEventAPI.php";
    public static final String COURSE_TYPE = API + "COURSE_TYPE.php";
    public static final String CoursesDetail = API + "CoursesDetail.php";
    public static final String DocumentList = API + "DocumentList.php";
    public static final String Educations = API + "Educations.php";
    public static final String EventsOfOrganization = API + "EventsOfOrganization.php";
    public static final String GetAttendingEventAPI = API + "GetAttendingEventAPI.php";
    public static final String GetBannersUrl = API + "GetBannersUrl.php";
    public static final String getMiniprofile = API + "getMiniprofile.php";
    public static final String GetNotificationsList = API + "GetNotificationsList.php";
    public static final String GetOrgAgentNotification = API + "GetOrgAgentNotification.php";
    public static final String GetParticipantEvent = API + "GetParticipantEvent.php";
    public static final String GetParticipantType = API + "GetParticipantType.php";
    public static final String GetTextFromImageAPI = API + "GetTextFromImageAPI.php";
    public static final String GetTimeSlotApi = API + "GetTimeSlotApi.php";
    public static final String JOB_ABROAD = API + "JOB_ABROAD.php";
    public static final String LikeAgent = API + "LikeAgent.php";
    public static final String LikeCource = API + "LikeCource.php";
    public static final String LikeInstitute = API + "LikeInstitute.php";
    public static final String Login = API + "Login.php";
    public static final String MasterActions = API + "MasterActions.php";
    public static final String MasterCategories = API + "MasterCategories.php";
    public static final String MyAgentList = API + "MyAgentList.php";
    public static final String MyScheduleListAPI = API + "MyScheduleListAPI.php";
    public static final String MyScheduleListWithSearchAPI = API + "MyScheduleListWithSearchAPI.php";
    public static final String noMeetingTookPlaceAPI = API + "noMeetingTookPlaceAPI.php";
    public static final String ParkFreeSlotAPI = API + "ParkFreeSlotAPI.php";
    public static final String RateUs = API + "RateUs.php";
    public static final String ReadNotification = API + "ReadNotification.php";
    public static final String registerEvent = API + "registerEvent.php";
    public static final String RemarkListApi = API + "RemarkListApi.php";
    public static final String SaveScannedUser = API + "SaveScannedUser.php";
    public static final String Scholarship = API + "Scholarship.php";
    public static final String SearchORGQRCode = API + "SearchORGQRCode.php";
    public static final String SendParticipationRequest = API + "SendParticipationRequest.php";
    public static final String SocialLogin = API + "SocialLogin.php";
    public static final String Student_Unica_Code = API + "Student_Unica_Code.php";
    public static final String StudentEventList = API + "StudentEventList.php";
    public static final String StudentCourseList = API + "StudentCourseList.php";
    public static final String TemplatesListApi = API + "TemplatesListApi.php";
    public static final String UnscheduledMeetingsList = API + "UnscheduledMeetingsList.php";
    public static final String UpdateNotificationWithId = API + "UpdateNotificationWithId.php";
    public static final String UpdateProfilePic = API + "UpdateProfilePic.php";
    public static final String UpdateTokenAPI = API + "UpdateTokenAPI.php";
    public static final String UploadBusinessCardDetailApi = API + "UploadBusinessCardDetailApi.php";
    public static final String UploadDocument = API + "UploadDocument.php";
    public static final String Valid_Exams = API + "Valid_Exams.php";
    public static final String ViewParticipantDetailListAPI = API + "ViewParticipantDetailListAPI.php";
    public static final String AsiaRegister = API + "AsiaRegister.php";
    public static final String ForgotPassword = API + "ForgotPassword.php";
    public static final String InstOrConsLogin = API + "InstOrConsLogin.php";
    public static final String OrganizationMenuAPI = API + "OrganizationMenuAPI.php";
    public static final String BusinessCardListApi = API + "BusinessCardListApi.php";
    public static final String EventInstitutionList = API + "EventInstitutionList.php";
    public static final String InstituteDetails = API + "InstituteDetails.php";
    public static final String InstituteMsg = API + "InstituteMsg.php";
    public static final String ViewParticipantListAPI = API + "ViewParticipantListAPI.php";
    public static final String ParticipantsOfAllEventsAPI = API + "ParticipantsOfAllEventsAPI.php";
    public static final String RecordExpressionListAPI = API + "RecordExpressionListAPI.php";
    public static final String StudentParticipantsListAPI = API + "StudentParticipantsListAPI.php";
    public static final String SearchAvailableParticipantAPI = API + "SearchAvailableParticipantAPI.php";
    public static final String GetRecordExpressionAPI = API + "GetRecordExpressionAPI.php";
    public static final String RecordExpressionAPI = API + "RecordExpressionAPI.php";
    public static final String MeetingReportAPI = API + "MeetingReportAPI.php";
    public static final String WebPortalLogin = API + "WebPortalLogin.php";
    /**
     * The two legal pages sit at the root of SERVER rather than under the rest path, so they
     * follow SERVER but not API.
     */
    public static final String TermAnsCondition = SERVER + "/terms-and-conditions.html";
    public static final String PrivacyPolicy = SERVER + "/privacy-policy.html";
    public static final String SaveGlobalForm = API + "SaveGlobalForm.php";
    public static final String CourseQuestions = API + "CourseQuestions.php";
    public static final String SaveQuestionnaire = API + "SaveQuestionnaire.php";

    public static class Key {
        public static final String KEY_AGENT_ID = "app_agent_id";
        public static final String KEY_REFERRAL_CODE = "referral_code";
    }

    /** Background colours of the rows of the exam score table. */
    public static final List<Integer> colorcodes = Arrays.asList(
            Color.parseColor("#E3F2FD"), Color.parseColor("#FFF3E0"), Color.parseColor("#E8F5E9"),
            Color.parseColor("#FCE4EC"), Color.parseColor("#EDE7F6"), Color.parseColor("#E0F7FA"));

    /** Colours of the dashboard grid's icons; they repeat. */
    public static final List<String> dashboardColor = Arrays.asList("#1565C0", "#2E7D32", "#EF6C00");

    /** Background colours of the dashboard grid's cards, one per card. */
    public static final int[] dashboardCardArray = {
            Color.parseColor("#E3F2FD"), Color.parseColor("#E8F5E9"), Color.parseColor("#FFF3E0"),
            Color.parseColor("#F3E5F5"), Color.parseColor("#E0F2F1"), Color.parseColor("#FBE9E7"),
            Color.parseColor("#E8EAF6"), Color.parseColor("#F1F8E9"), Color.parseColor("#FFFDE7"),
            Color.parseColor("#ECEFF1"), Color.parseColor("#FCE4EC"), Color.parseColor("#E1F5FE"),
            Color.parseColor("#F9FBE7"), Color.parseColor("#EFEBE9"), Color.parseColor("#EDE7F6"),
            Color.parseColor("#E0F7FA")};

    /** Sends a URL of one of the example hosts that the code names to {@link #SERVER}. */
    public static String toServer(String url) {
        // A null URL passes through as null, so optional fields can be fed in without a check.
        if (url == null) {
            return null;
        }
        return url.replaceFirst("^https?://[^/]*\\.example(?=/|$)", SERVER);
    }

    public static boolean isConnectingToInternet(Context context) {
        // The result says only whether the active network is connected, not whether the server
        // answers; with no ConnectivityManager or no active network it is false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkInternetConnection(Context context) {
        // Delegates to isConnectingToInternet, so both names give the same answer.
        return isConnectingToInternet(context);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastShort(Context context, String message) {
        // Same as toast: a short-duration message.
        toast(context, message);
    }

    public static void showToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isEmailValid(EditText editText) {
        String email = editText.getText().toString().trim();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void requestFocus(View view) {
        // The parent is asked first so that an enclosing scroll view can bring the view on screen
        // before it takes focus.
        view.getParent().requestChildFocus(view, view);
        view.requestFocus();
    }

    public static void hidekeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The field's window token ties the request to its window; flag 0 hides the keyboard
            // however it was opened.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Context context) {
        // Acts only for an Activity that has a focused view; for any other context, or with
        // nothing focused, it does nothing.
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (focus != null && imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // Only the first character changes, upper-cased in the device locale, and the rest is kept
        // as is: "new york" becomes "New york".
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** Rewrites a date from one pattern to another; a date that does not parse is returned as it is. */
    public static String dateFormat(String date, String fromPattern, String toPattern) {
        try {
            // Locale.US on both sides keeps month and day names in English, whatever the device
            // language.
            Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
        } catch (Exception e) {
            // Any failure, including a null date or an invalid pattern, returns the input
            // untouched, so the caller shows the raw text instead of crashing.
            return date;
        }
    }

    /** A string value of a JSON object, with a missing key or a JSON null given as "". */
    public static String parseJsonValue(JSONObject jsonObject, String key) {
        // optString turns a missing key into the "" default; the text "null" in any letter case is
        // then mapped to "" too, so a field never displays the word null.
        String value = jsonObject.optString(key, "");
        return "null".equalsIgnoreCase(value) ? "" : value;
    }

    /**
     * options must carry outWidth and outHeight, as a bounds-only decode leaves them; zeros give
     * 1. The factor doubles while both halved sides divided by it stay at or above the request.
     * For a 4000 x 3000 image with a 1000 x 750 request, the halves are 2000 and 1500: factor 2
     * passes (1000, 750), factor 4 passes (500, 375 fail next), so 4 is returned and the decode is
     * 1000 x 750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Halving first keeps the decoded image at least as large as requested; the factor
            // stays a power of two and is 1 when the image already fits.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** A black on white QR code of the text, width pixels square. */
    public static Bitmap generateQRCode(String text, int width) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, width);
            int[] pixels = new int[width * width];
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels go row by row at index y * width + x, while BitMatrix.get takes x
                    // first; swapping the two would transpose the code.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, width, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in encoding or in creating the bitmap gives null, so callers must check
            // the result before showing it.
            return null;
        }
    }

    public static void openDialer(Context context, String number) {
        // ACTION_DIAL only fills in the number in the dialer; the user still places the call, so
        // no call permission is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    public static void openLinkInWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag is needed whenever the starting context is not an Activity, which lets
        // this method work without a caller's Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            MySingleton.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app able to handle the URL the user sees a toast rather than a crash.
            toast(MySingleton.getContext(), "No application can open this link");
        }
    }

    /** Opens the map at a place, with its name as the label. */
    public static void showDirection(Context context, String name, String latitude, String longitude) {
        // geo:0,0 with q set to "lat,lng(label)" drops a pin at the coordinates labelled with the
        // name; the name is encoded so spaces or brackets in it do not break the URI. Latitude
        // "12.5", longitude "77.1" and name "Hall A" give geo:0,0?q=12.5,77.1(Hall%20A).
        Uri uri = Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + Uri.encode(name) + ")");
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            toast(context, "No map application found");
        }
    }

    /** Tells why a permission is needed and offers the app's settings page. */
    public static void openSettingIntentDialog(final Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Settings", (dialog, which) -> {
                    // The package URI opens this app's own detail page, where the user can grant
                    // the permission by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void openUtilityDialog(Context context, String message) {
        // A message with an OK button that only closes it; the builder needs an Activity context
        // to show a dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void showMessageLimitEndDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Message limit")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /** Colours a radio button's circle: the accent colour when checked, grey when not. */
    public static void setbuttoncolor(Context context, AppCompatRadioButton button) {
        // ColorStateList uses the first state set that matches, and the empty set matches
        // everything, so the checked entry must come first; in the other order every button would
        // be grey.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{context.getResources().getColor(R.color.colorPrimary), Color.GRAY});
        CompoundButtonCompat.setButtonTintList(button, colors);
    }

    /** Makes a list inside a scroll view as tall as all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // A list without an adapter keeps its current height.
        if (adapter == null) {
            return;
        }
        // The spec's mode is UNSPECIFIED, so each row is measured at its natural size instead of
        // being squeezed.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one: three rows of 100 px with a 2 px
        // divider give 304 px. With no rows the height becomes 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningApplicationsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager or no process list the result is an empty list, never null.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        List<ActivityManager.RunningAppProcessInfo> background = new ArrayList<>();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Every process below foreground importance counts, so visible and service
                // processes are returned as background too.
                if (info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    background.add(info);
                }
            }
        }
        return background;
    }

    public static int getRandomNumber() {
        // A value from 0 to 999 inclusive, from a new Random on each call.
        return new Random().nextInt(1000);
    }

    private static android.content.SharedPreferences prefs(Context context) {
        // A separate file from AppPreferences' "BrilatorPrefs", so these keys never collide with
        // the session keys.
        return context.getSharedPreferences("BrilatorAppData", Context.MODE_PRIVATE);
    }

    public static void saveGridMenuToSharedPrefs(Context context, ArrayList<GridMenuData> gridMenuData) {
        // The whole grid is stored as one Gson JSON string and replaced on each save.
        prefs(context).edit().putString("GridMenu", new Gson().toJson(gridMenuData)).apply();
    }

    /** The dashboard grid saved by {@link #saveGridMenuToSharedPrefs}, or an empty list. */
    public static ArrayList<GridMenuData> getGridMenuFromSharedPrefs(Context context) {
        ArrayList<GridMenuData> grid = null;
        try {
            // A missing key reads as "", which Gson turns into null rather than an error;
            // malformed JSON throws and is caught. Both cases end in an empty list.
            grid = new Gson().fromJson(prefs(context).getString("GridMenu", ""), new TypeToken<ArrayList<GridMenuData>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return grid != null ? grid : new ArrayList<>();
    }

    public static void setGeneralInfoList(Context context, String generalInfoLinks) {
        prefs(context).edit().putString("GeneralInfoList", generalInfoLinks).apply();
    }

    /** The general_info_links JSON text saved by {@link #setGeneralInfoList}, or "". */
    public static String getGeneralInfoList(Context context) {
        return prefs(context).getString("GeneralInfoList", "");
    }

    public static void setSearchCourseTabRediretion(Context context, int tab) {
        // Read back by getSearchCourseTabRediretion, which gives 0 until a tab has been saved.
        prefs(context).edit().putInt("SearchCourseTab", tab).apply();
    }

    /** The tab of the matched courses page to open: 0 matched, 1 unmatched. */
    public static int getSearchCourseTabRediretion(Context context) {
        return prefs(context).getInt("SearchCourseTab", 0);
    }

    public static String getAppUpdateDailog(Context context) {
        // Returns "" until setAppUpdateDailog has stored a value in this file.
        return prefs(context).getString("AppUpdateDialog", "");
    }

    public static void setAppUpdateDailog(Context context, String value) {
        prefs(context).edit().putString("AppUpdateDialog", value).apply();
    }
}
