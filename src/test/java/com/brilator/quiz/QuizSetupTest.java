/*
 * Checks QuizSetupActivity from its device checks through to starting the quiz. devicesReady
 * builds the screen and sends connectivity, battery and headset broadcasts; readySetup grants the
 * five permissions first and expects Load Quiz to be enabled. The tests cover a full fetch of the
 * quiz and its three audio files ending in Start, a denied microphone permission, an installed
 * package caught by the harmful-apps check, and an audio file the server fails to serve. The
 * inherited runServices runs the downloads and jobs the screen hands off, and progress reads the
 * dialog's progress text.
 */
package com.brilator.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.brilator.R;
import com.brilator.quiz.commons.utils.AppFileUtils;
import com.brilator.quiz.screens.quiz.QuizActivity;
import com.brilator.quiz.screens.quizsetup.QuizSetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import stubserver.QuizEndpoints;
import stubserver.StubServer;

/** Q3: the device checks, the harmful-apps check, fetching the quiz and its audio, then Start. */
public class QuizSetupTest extends QuizTestBase {

    /** The setup screen with every check passed: Robolectric's broadcasts stand in for the devices. */
    private QuizSetupActivity readySetup() {
        // Granted before the screen is built; devicesReady still expects Load Quiz to be disabled
        // until its broadcasts arrive.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        QuizSetupActivity setup = devicesReady();
        assertTrue(setup.findViewById(R.id.loadQuiz).isEnabled());
        return setup;
    }

    /** The setup screen with network, battery and headset reported. */
    private QuizSetupActivity devicesReady() {
        QuizSetupActivity setup = Robolectric.buildActivity(QuizSetupActivity.class).setup().get();
        // With no broadcast received yet, the device checks have not passed, whatever permissions
        // are held.
        assertFalse(setup.findViewById(R.id.loadQuiz).isEnabled());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Battery level 80 and headset state 1, meaning plugged in, are what readySetup needs for
        // Load Quiz to become enabled.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // The broadcast receivers run on the main looper, so it is idled before the caller
        // inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return setup;
    }

    /**
     * Returns the latest dialog's progress text, or the empty string when there is no dialog or
     * the latest one has no quizProgressText view.
     */
    private static String progress() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.quizProgressText);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void fetchesTheQuizDownloadsItsAudioAndStarts() {
        logIn("STU-2", "QS-7002");
        QuizSetupActivity setup = readySetup();
        // The click only starts the work; each poll runs the queued services until the progress
        // reads 3/3.
        setup.findViewById(R.id.loadQuiz).performClick();
        waitFor("all three audio files", () -> {
            runServices();
            return progress().equals("Progress : 3/3");
        });
        // A canonical WAV header is 44 bytes, so a longer file holds audio data beyond the header.
        assertTrue(new File(AppFileUtils.getCacheAudioFilePath(app, "q103.wav")).length() > 44);
        // The earlier quiz's clean-up is over before the new quiz and its questions are stored.
        assertEquals("English listening test", read(db -> {
            // Returns the first stored quiz title, or null when the quiz table is empty.
            try (Cursor quiz = db.query("SELECT title FROM quiz", null)) {
                return quiz.moveToFirst() ? quiz.getString(0) : null;
            }
        }));
        // Exactly the seed quiz's three questions are stored.
        assertEquals(3, (int) read(db -> db.questionDao().countQuestion()));

        // The Start button sits in the same dialog that showed the progress.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_start_quiz).performClick();
        assertEquals(QuizActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        // Status S goes out through a job after Start, so each poll runs the services until the
        // server has recorded it.
        waitFor("status S on the server", () -> {
            runServices();
            return QuizEndpoints.received("QS-7002").contains("status:S");
        });
    }

    @Test
    public void aDeniedPermissionKeepsTheQuizClosed() {
        QuizSetupActivity setup = devicesReady();
        // This click makes the screen request permissions, and the shadow records that request.
        setup.findViewById(R.id.playVideo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(setup).getLastRequestedPermission();
        // The user allows all but the microphone.
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Every requested permission is allowed except RECORD_AUDIO, and each allowed one is
            // also granted on the application, so later permission checks agree with the results
            // passed back.
            boolean allowed = !Manifest.permission.RECORD_AUDIO.equals(asked.requestedPermissions[i]);
            results[i] = allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (allowed) {
                shadowOf(app).grantPermissions(asked.requestedPermissions[i]);
            }
        }
        // The results are delivered directly with the recorded request code, as if the user had
        // answered.
        setup.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // With the microphone denied, Load Quiz stays disabled even though all device broadcasts
        // were sent.
        assertFalse(setup.findViewById(R.id.loadQuiz).isEnabled());
    }

    @Test
    public void aHarmfulAppBlocksTheQuiz() {
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.kimcy929.screenrecorder";
        recorder.applicationInfo = new ApplicationInfo();
        recorder.applicationInfo.packageName = recorder.packageName;
        // Installed before the screen is built, so the harmful-apps check run on Load Quiz finds
        // it.
        shadowOf(app.getPackageManager()).installPackage(recorder);

        readySetup().findViewById(R.id.loadQuiz).performClick();
        ListView harmful = ShadowDialog.getLatestDialog().findViewById(R.id.harmfulListView);
        // The one installed package is the single entry in the harmful list.
        assertEquals(1, harmful.getAdapter().getCount());
        settle(300);
        // After a short settle, no service has been started and no progress text exists, so the
        // fetch never began.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("", progress());
    }

    @Test
    public void aFailedAudioDownloadStopsTheSetup() throws Exception {
        // The true bytes of q102.wav are read first so the finally block can make the path serve
        // them again.
        StubServer server = StubServer.start();
        String path = "/apknew/quiz-audio/q102.wav";
        byte[] audio;
        try (InputStream in = new URL(server.address() + path).openStream()) {
            audio = in.readAllBytes();
        }
        // From here on, q102.wav gets a handler that returns null instead of the file's bytes.
        server.onPath(path, r -> null);
        try {
            readySetup().findViewById(R.id.loadQuiz).performClick();
            waitFor("the failed download", () -> {
                runServices();
                return "File Error".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            });
            settle(300);
            // Only one file is counted and Start stays disabled after the failure.
            assertEquals("Progress : 1/3", progress());
            assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.submit_start_quiz).isEnabled());
        } finally {
            // Puts the original audio back whether or not the checks passed.
            server.onPath(path, r -> audio);
        }
    }
}
