/*
 * Robolectric test that the splash screen picks its next screen from the stored session. With no
 * session it opens the log-in screen, with login type "student" the student home, and with any
 * other type the organisation home.
 */
package com.brilator.Activities;

import static org.junit.Assert.assertEquals;

import com.brilator.AppTestBase;
import com.brilator.HomeActivity;
import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

    /**
     * Runs a fresh splash through setup and returns the class name of the activity it started, so
     * each call sees the preferences as they are at that moment.
     */
    private static String launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void launcherRoutesByLoginState() {
        // The activity is only built, not set up, so it serves as the Context for writing
        // preferences without starting anything.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        assertEquals(LoginActivity.class.getName(), launch());
        AppPreferences.setUserLoggedIn(splash, true);
        AppPreferences.setLoginType(splash, "student");
        assertEquals(HomeActivity.class.getName(), launch());
        AppPreferences.setLoginType(splash, "other");
        assertEquals(HomeInstAgentActivity.class.getName(), launch());
    }
}
