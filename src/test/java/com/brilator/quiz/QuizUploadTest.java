/*
 * Checks the upload that QuizCompleteActivity starts: the answers, the cached video and the stored
 * snapshot reach the server, which QuizEndpoints records per quiz id. snapshotAndVideo writes an
 * 8x8 JPEG with a matching image-table row and a 512-byte video file into the app's caches. The
 * first test expects the answers record first, then both files, and afterwards the local files and
 * rows removed. The second makes the server unreachable for the first attempt, checks that nothing
 * local was lost, then recreates the screen so everything is sent again.
 */
package com.brilator.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilator.R;
import com.brilator.quiz.commons.database.ImageCrudOperations;
import com.brilator.quiz.commons.database.QuestionCrudOperation;
import com.brilator.quiz.commons.model.ImageData;
import com.brilator.quiz.commons.utils.AppFileUtils;
import com.brilator.quiz.screens.quizcomplete.QuizCompleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.QuizEndpoints;
import stubserver.StubServer;

/** Q6: the upload service sends the answers, the video and the snapshots the quiz left. */
public class QuizUploadTest extends QuizTestBase {

    /** A snapshot and a video as the quiz leaves them in its caches. */
    private File[] snapshotAndVideo(String image, String video) throws Exception {
        File snapshot = new File(AppFileUtils.getImageCacheDIR(app), image);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", snapshot);
        ImageCrudOperations.addImage(new ImageData(snapshot.getPath(), "103", false), app);
        File clip = new File(AppFileUtils.getVideoCacheDIR(app), video);
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // The content is 512 zero bytes and is never inspected; only the file name the server
            // records matters.
            out.write(new byte[512]);
        }
        return new File[]{snapshot, clip};
    }

    @Test
    public void uploadsAnswersVideoAndSnapshots() throws Exception {
        logIn("STU-1", "QS-7001");
        storeQuestions();
        // Only question 3 is answered, with 1033, so questions 101 and 102 go up with answer_id
        // -1.
        QuestionCrudOperation.selectAnswer(app, 3, 1033);
        File[] files = snapshotAndVideo("IMG_1.jpg", "VID_1.mp4");

        // Building the screen alone starts the upload; no button is pressed.
        Robolectric.buildActivity(QuizCompleteActivity.class).setup();
        waitFor("answers, video and snapshot on the server", () -> {
            runServices();
            // Three records are expected: the answers, the video and the image.
            return QuizEndpoints.received("QS-7001").size() == 3;
        });
        List<String> received = QuizEndpoints.received("QS-7001");
        // The answers record comes first and lists each question in order, with -1 for the
        // unanswered ones.
        assertEquals("answers:[{\"question_id\":101,\"answer_id\":-1},{\"question_id\":102,\"answer_id\":-1},"
                + "{\"question_id\":103,\"answer_id\":1033}]", received.get(0));
        assertTrue(received.contains("video:VID_1.mp4"));
        assertTrue(received.contains("image:IMG_1.jpg"));
        // Once the answers went through, the quiz's local files and rows go.
        waitFor("the quiz's local data cleared", () -> !files[0].exists() && !files[1].exists()
                && (int) read(db -> db.questionDao().countQuestion()) == 0);
        assertEquals(0, (int) read(db -> db.imageDao().countImages()));
    }

    /** A server out of reach for the first upload: the next one (the screen recreated) sends it all. */
    @Test
    public void whatTheServerDidNotTakeGoesWithTheNextUpload() throws Exception {
        logIn("STU-4", "QS-7004");
        storeQuestions();
        File[] files = snapshotAndVideo("IMG_4.jpg", "VID_4.mp4");
        // Set before the screen is built so the first attempt fails, and reset in finally so later
        // requests reach the server again.
        StubServer.unreachable = true;
        ActivityController<QuizCompleteActivity> complete;
        try {
            complete = Robolectric.buildActivity(QuizCompleteActivity.class).setup();
            waitFor("the failed answers request", () -> {
                runServices();
                // Done becomes enabled once the failed answers request has been handled.
                return complete.get().findViewById(R.id.doneQuiz).isEnabled();
            });
            // Gives the rest of that attempt time to run while the server is still unreachable.
            settle(500);
        } finally {
            StubServer.unreachable = false;
        }
        // After the failed attempt, both files remain and the image row is still not marked
        // uploaded.
        assertTrue(files[0].exists() && files[1].exists());
        assertFalse(read(db -> db.imageDao().getAllImages().get(0).getIsUploaded()));

        // Recreating the activity starts a fresh upload attempt now that the server can be
        // reached.
        complete.recreate();
        waitFor("answers, video and snapshot on the server", () -> {
            runServices();
            List<String> received = QuizEndpoints.received("QS-7004");
            return received.contains("video:VID_4.mp4") && received.contains("image:IMG_4.jpg");
        });
    }
}
