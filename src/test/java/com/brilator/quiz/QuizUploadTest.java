package com.brilator.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilator.quiz.commons.database.ImageCrudOperations;
import com.brilator.quiz.commons.database.QuestionCrudOperation;
import com.brilator.quiz.commons.database.QuizAppDatabase;
import com.brilator.quiz.commons.model.ImageData;
import com.brilator.quiz.commons.utils.AppFileUtils;
import com.brilator.quiz.screens.quizcomplete.QuizCompleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.QuizEndpoints;

/** Q6: the upload service sends the answers, the video and the snapshots the quiz left. */
public class QuizUploadTest extends QuizTestBase {

    @Test
    public void uploadsAnswersVideoAndSnapshots() throws Exception {
        logIn("STU-1", "QS-7001");
        storeQuestions();
        QuestionCrudOperation.getQuestionsById(app, 3, 1033);
        File snapshot = new File(AppFileUtils.getImageCacheDIR(app), "IMG_1.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", snapshot);
        ImageCrudOperations.addImage(new ImageData(snapshot.getPath(), "103", false), app);
        try (FileOutputStream out = new FileOutputStream(new File(AppFileUtils.getVideoCacheDIR(app), "VID_1.mp4"))) {
            out.write(new byte[512]);
        }

        Robolectric.buildActivity(QuizCompleteActivity.class).setup();
        waitFor("answers, video and snapshot on the server", () -> {
            runServices();
            return QuizEndpoints.received("QS-7001").size() == 3;
        });
        List<String> received = QuizEndpoints.received("QS-7001");
        assertEquals("answers:[{\"question_id\":101,\"answer_id\":-1},{\"question_id\":102,\"answer_id\":-1},"
                + "{\"question_id\":103,\"answer_id\":1033}]", received.get(0));
        assertTrue(received.contains("video:VID_1.mp4"));
        assertTrue(received.contains("image:IMG_1.jpg"));
        waitFor("the video cache emptied", () -> !AppFileUtils.getVideoCacheDIR(app).exists()
                || AppFileUtils.getVideoCacheDIR(app).listFiles().length == 0);
        Thread reader = new Thread(() -> assertTrue(QuizAppDatabase.getAppDatabase(app).imageDao().getAllImages().get(0).getIsUploaded()));
        reader.start();
        reader.join();
    }
}
