/*
 * Drives the student's My Applications page through the home drawer and checks what the user sees
 * and which screens each tap opens. The first test loads a student with two applications, reads
 * the first row's status, then follows the counsellor panel's Call and WhatsApp buttons and a tap
 * on a row. The WhatsApp button is pressed twice: first with no WhatsApp package on the device,
 * then after one is registered with Robolectric's package manager. The second test covers an empty
 * list and a session whose user id is empty.
 */
package com.brilator.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.InstituteDetailActivity;
import com.brilator.HomeActivity;
import com.brilator.R;

import org.junit.Test;

/** J11: My Applications (drawer page 4), with the counsellor's Call and WhatsApp. */
public class MyApplicationTest extends StudentPageTest {

    @Test
    public void applicationsListWithCounsellorContactsAndCourseDetail() {
        // home() logs the student in and waits for the side menu, so the page opened next starts
        // from a ready home.
        HomeActivity home = home("STU-1");
        // Index 4 is the drawer's My Applications entry; page() returns once the container holds a
        // MyApplicationFragment.
        View page = page(home, 4, MyApplicationFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.my_recycler_view);
        // getChildCount counts rows laid out, so this waits for both applications of this student
        // to be bound.
        waitFor("applications", () -> list.getChildCount() == 2);
        assertEquals("Offer received", ((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString());
        // df is the counsellor panel; the empty-list test expects it GONE, so its visibility
        // follows whether any application exists.
        assertEquals(View.VISIBLE, page.findViewById(R.id.df).getVisibility());

        page.findViewById(R.id.callNow).performClick();
        Intent call = nextStarted();
        // ACTION_DIAL only fills in the dialer, so the app can start it without the CALL_PHONE
        // permission.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9811100001", call.getDataString());

        page.findViewById(R.id.whatsAppCounsellor1).performClick();
        // With no WhatsApp package present, the tap shows a toast and then starts a market link to
        // the WhatsApp store page.
        waitForToast("WhatsApp not Installed");
        assertEquals("market://details?id=com.whatsapp", nextStarted().getDataString());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering a PackageInfo with this package name is enough for the app's check to see
        // WhatsApp as installed.
        shadowOf(home.getPackageManager()).installPackage(whatsApp);
        page.findViewById(R.id.whatsAppCounsellor1).performClick();
        assertEquals("919811100001@s.whatsapp.net", nextStarted().getStringExtra("jid"));

        // The second row (index 1) belongs to course CRS-3 at institute INS-2; tapping its layout
        // opens the institute screen.
        list.getChildAt(1).findViewById(R.id.item_rLayout).performClick();
        Intent course = waitForStart(home, InstituteDetailActivity.class);
        assertEquals("CRS-3", course.getStringExtra("courceID"));
        assertEquals("INS-2", course.getStringExtra("instituteID"));
        // The name the institute screen's toolbar shows is the one its About tab loads.
        assertEquals("Harbour Institute of Technology", course.getStringExtra("instituteName"));
        assertEquals("crm", course.getStringExtra("courseType"));
    }

    @Test
    public void noApplicationsShowsTheMessageAndNoCounsellorPanel() {
        View page = page(home("STU-2"), 4, MyApplicationFragment.class).getView();
        TextView message = page.findViewById(R.id.nodata);
        // An empty list produces no rows, so the test waits on the message text instead.
        waitFor("message", () -> "You have not applied to any course yet".equals(message.getText().toString()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.errorMessage).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.df).getVisibility());

        // A session without a user id: the server's refusal carries a message and no payload.
        View refused = page(home(""), 4, MyApplicationFragment.class).getView();
        TextView reason = refused.findViewById(R.id.nodata);
        waitFor("refusal", () -> "Please login to see your applications".equals(reason.getText().toString()));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.errorMessage).getVisibility());
    }
}
