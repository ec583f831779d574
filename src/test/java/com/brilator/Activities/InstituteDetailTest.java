/*
 * Robolectric tests for InstituteDetailActivity's two-tab ViewPager. open builds the screen with
 * the extras the applications list passes and waits for the pager adapter. tab selects a page and
 * returns its fragment's view. heart reads which drawable resource the like icon was made from,
 * and stored queries the local database through DbManager. The tests check that a favourite set on
 * one tab is broadcast, written to InstitutesInfo and shown on the other tab, that unliking
 * deletes the row, and that a message dialog ends with a sent confirmation.
 */
package com.brilator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilator.AppTestBase;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.db.DbManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J19: an institute in its About and Videos tabs; favourite and message from either. */
public class InstituteDetailTest extends AppTestBase {

    private static InstituteDetailActivity open(String instituteId) {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.setID(app, "STU-1");
        // The extras the student's applications list hands over.
        Intent intent = new Intent(app, InstituteDetailActivity.class).putExtra("instituteID", instituteId)
                .putExtra("courceID", "CRS-1").putExtra("infoType", "course").putExtra("instituteName", "Lakeside University")
                .putExtra("country", "Canada").putExtra("logo", "").putExtra("isFav", false);
        InstituteDetailActivity institute = Robolectric.buildActivity(InstituteDetailActivity.class, intent).setup().get();
        // The adapter is set only after the institute's details arrive, so a non-null adapter
        // marks the load as done.
        waitFor("tabs", () -> ((ViewPager) institute.findViewById(R.id.viewPager)).getAdapter() != null);
        // Idling lets the pager attach its page fragments before a test reads their views.
        shadowOf(Looper.getMainLooper()).idle();
        return institute;
    }

    private static View tab(InstituteDetailActivity institute, int position) {
        ViewPager pager = institute.findViewById(R.id.viewPager);
        // Selecting the page and idling makes sure its fragment has a view before instantiateItem
        // returns it.
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return page.getView();
    }

    private static int heart(View tab) {
        // Compares by resource ID, since drawables cannot be compared for identity; the tests
        // match it against R.drawable.fav and R.drawable.fav_h.
        return shadowOf(((ImageView) tab.findViewById(R.id.likeimg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsShowTheInstituteAndShareItsFavourite() {
        InstituteDetailActivity institute = open("INS-1");
        View about = tab(institute, 0);
        assertEquals("Lakeside University", ((TextView) about.findViewById(R.id.instituteNameTxt)).getText().toString());
        assertEquals("Toronto, Ontario, Canada", ((TextView) about.findViewById(R.id.countryName)).getText().toString());
        assertEquals("Top 50 in North America", ((TextView) about.findViewById(R.id.rankingText)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.campusCard).getVisibility());

        // One-element array so the anonymous receiver can count broadcasts from an effectively
        // final local.
        int[] broadcasts = new int[1];
        LocalBroadcastManager.getInstance(institute).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("updateInstituteFav"));
        about.findViewById(R.id.likeimg).performClick();
        waitForToast("Added to your favourites");
        assertEquals(R.drawable.fav_h, heart(about));
        assertEquals(1, broadcasts[0]);
        // The favourite is stored as the text true in the islike column for this institute.
        assertEquals("true", stored("SELECT islike FROM InstitutesInfo WHERE institute_id = 'INS-1'"));

        // The Videos tab shows the same favourite, and unliking there removes the stored row.
        View videos = tab(institute, 1);
        assertEquals(R.drawable.fav_h, heart(videos));
        assertEquals("Video LKSD0000001", ((TextView) ((FrameLayout) videos.findViewById(R.id.youtube_layout)).getChildAt(0)).getText().toString());
        RecyclerView list = videos.findViewById(R.id.videoRecycler);
        // Tapping the second video row cues that video in the player and changes the title above
        // it.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Student life", ((TextView) videos.findViewById(R.id.vedioTxt)).getText().toString());
        assertEquals("Video LKSD0000002", ((TextView) ((FrameLayout) videos.findViewById(R.id.youtube_layout)).getChildAt(0)).getText().toString());
        // The in_layout link row is hidden for this institute, while fb_layout stays clickable.
        assertEquals(View.GONE, videos.findViewById(R.id.in_layout).getVisibility());
        videos.findViewById(R.id.fb_layout).performClick();
        // The link opens as a plain ACTION_VIEW intent, which the test inspects without launching.
        Intent facebook = shadowOf(institute).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/lakeside.example", facebook.getDataString());
        videos.findViewById(R.id.likeimg).performClick();
        waitForToast("Removed from your favourites");
        assertEquals(R.drawable.fav, heart(videos));
        // stored returns null when no row matches, so null here means the row was deleted, not
        // just set to false.
        assertEquals(null, stored("SELECT islike FROM InstitutesInfo WHERE institute_id = 'INS-1'"));
        // The About tab's heart follows the change made on the Videos tab.
        assertEquals(R.drawable.fav, heart(tab(institute, 0)));

        // An institute without videos, opened next, cues none of these.
        View none = tab(open("INS-3"), 1);
        assertEquals("No video", ((TextView) ((FrameLayout) none.findViewById(R.id.youtube_layout)).getChildAt(0)).getText().toString());
    }

    @Test
    public void messageGoesToTheInstitute() {
        InstituteDetailActivity institute = open("INS-2");
        View about = tab(institute, 0);
        // Sending needs a remaining message allowance, so the test first checks that one is left.
        assertTrue(AppPreferences.getRemainingMessageCount(institute) > 0);
        about.findViewById(R.id.calllay).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        ((EditText) message.findViewById(R.id.msgEdt)).setText("Do you offer night classes?");
        message.findViewById(R.id.sendBtn).performClick();
        // The confirmation is an AlertDialog that names the institute; the wait covers the time
        // before the send completes.
        waitFor("sent", () -> ShadowAlertDialog.getLatestDialog() != null
                && "Your message has been sent to Harbour Institute of Technology".equals(
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));
    }

    /**
     * Opens the database before querying, and closes the cursor via try-with-resources. Returns
     * the first column of the first row, or null when the query matches nothing.
     */
    static String stored(String sql) {
        DbManager.getInstance().openDatabase();
        try (Cursor c = DbManager.getInstance().getDetails(sql)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
