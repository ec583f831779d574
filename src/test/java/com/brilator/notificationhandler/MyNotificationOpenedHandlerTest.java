/*
 * Checks where an opened push notification leads by passing JSON payloads to
 * PushService.openNotification and reading the activity intent that is started next. One student
 * session, from logIn, serves four payloads in turn: an agent message, an event push with a city
 * and then without one, a page link, and finally a message after the session is marked logged out.
 * For the home-screen cases the intent is handed to a built HomeActivity to check which fragment
 * fills R.id.container. The inherited helpers nextStarted, waitFor and waitForStart drive the
 * checks.
 */
package com.brilator.notificationhandler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.brilator.Activities.EventDetailActivity;
import com.brilator.Activities.SplashActivity;
import com.brilator.Fragments.NotificationsFragment;
import com.brilator.Fragments.StudentPageTest;
import com.brilator.Fragments.asia.AsiaEventFragment;
import com.brilator.HomeActivity;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import pushservice.PushService;

/** J13: an opened push notification, handed to the handler the app registers with the push service. */
public class MyNotificationOpenedHandlerTest extends StudentPageTest {

    /**
     * Passes the payload to the handler the push service holds, then returns the next started
     * activity intent as the inherited nextStarted reports it.
     */
    private static Intent open(String json) throws Exception {
        PushService.openNotification(new JSONObject(json));
        return nextStarted();
    }

    /**
     * Builds HomeActivity from a notification intent and waits until some fragment fills
     * R.id.container, so the caller can then wait for the specific one it expects.
     */
    private static HomeActivity homeFor(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitFor("side menu", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return home;
    }

    @Test
    public void openedNotificationRoutesBySender() throws Exception {
        // The returned context is used again to register a browser and to clear the logged-in
        // flag.
        Context c = logIn("STU-1");
        Intent agent = open("{\"notification_id\":\"N-3\",\"sender_type\":\"A\",\"sender_id\":\"AG-1001\"}");
        // Sender type A yields code 16, which HomeActivity turns into the notifications inbox.
        assertEquals(16, agent.getIntExtra("activityToBeOpened", 0));
        HomeActivity inbox = homeFor(agent);
        waitFor("inbox", () -> inbox.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationsFragment);

        // Sender type U with an empty redirection_url and a non-empty event_id yields code 11;
        // HomeActivity then starts EventDetailActivity carrying the event and city ids.
        Intent event = open("{\"notification_id\":\"N-2\",\"sender_type\":\"U\",\"sender_id\":\"ADMIN\","
                + "\"redirection_url\":\"\",\"event_id\":\"EV-401\",\"city_id\":\"4\"}");
        assertEquals(11, event.getIntExtra("activityToBeOpened", 0));
        HomeActivity events = Robolectric.buildActivity(HomeActivity.class, event).setup().get();
        Intent detail = waitForStart(events, EventDetailActivity.class);
        assertEquals("EV-401", detail.getStringExtra("eventId"));
        assertEquals("4", detail.getStringExtra("cityId"));
        waitFor("events", () -> events.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AsiaEventFragment);
        // The next event push has no city: nothing of the one before is kept.
        Intent next = open("{\"notification_id\":\"N-2\",\"sender_type\":\"U\",\"sender_id\":\"ADMIN\","
                + "\"redirection_url\":\"\",\"event_id\":\"EV-101\"}");
        assertEquals("EV-101", next.getStringExtra("eventId"));
        // Without a city_id in the payload, cityId arrives as the empty string, not null.
        assertEquals("", next.getStringExtra("cityId"));

        // The device's browser opens a notification's page.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example/scholarships"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        // Registers a browser activity for this exact VIEW intent so that the link intent the
        // handler starts resolves.
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(view, browser);
        // A non-empty redirection_url with an empty event_id leads to a VIEW intent on that URL
        // rather than to the home screen.
        Intent page = open("{\"notification_id\":\"N-5\",\"sender_type\":\"U\",\"sender_id\":\"ADMIN\","
                + "\"redirection_url\":\"https://www.portal.example/scholarships\",\"event_id\":\"\"}");
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.portal.example/scholarships", page.getDataString());

        // With the logged-in flag cleared, a payload from sender type C leads to SplashActivity
        // instead of a routed screen.
        AppPreferences.setUserLoggedIn(c, false);
        Intent loggedOut = open("{\"notification_id\":\"N-4\",\"sender_type\":\"C\",\"sender_id\":\"INS-1\"}");
        assertEquals(SplashActivity.class.getName(), loggedOut.getComponent().getClassName());
    }
}
