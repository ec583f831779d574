/*
 * Runs QuizActivity over the three stored seed questions, with the player service bound through
 * Robolectric, and advances the main looper's clock to move from question to question.
 * takesTheQuiz answers the first two questions and checks that playback started and that
 * QuizCompleteActivity follows the last question. It then reads the answers stored as selected and
 * checks that a snapshot row and one video file were left. aRecreatedQuizStillEnds recreates the
 * activity once the first question shows and checks that the quiz still reaches the completion
 * screen.
 */
package com.brilator.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilator.R;
import com.brilator.quiz.commons.audio.MediaPlayerManager;
import com.brilator.quiz.commons.database.ImageCrudOperations;
import com.brilator.quiz.commons.database.QuizAppDatabase;
import com.brilator.quiz.commons.model.AnswerData;
import com.brilator.quiz.commons.services.MediaPlayerService;
import com.brilator.quiz.commons.utils.AppFileUtils;
import com.brilator.quiz.screens.quiz.QuizActivity;
import com.brilator.quiz.screens.quizcomplete.QuizCompleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Q4: the quiz plays each question, keeps the answer chosen, takes snapshots and the video. */
public class QuizTest extends QuizTestBase {

    /** The device's audio decoder and the system's binding of the player service. */
    private ServiceController<MediaPlayerService> playerService() {
        // Every source reports a 2000 ms duration with no preparation delay, so the player can
        // prepare and play with no real audio decoder.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ServiceController<MediaPlayerService> player = Robolectric.buildService(MediaPlayerService.class).create();
        // Makes bindService for MediaPlayerService connect to this instance's binder, so the
        // activity talks to the service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), player.get().onBind(null));
        return player;
    }

    @Test
    public void takesTheQuiz() throws Exception {
        storeQuestions();
        ServiceController<MediaPlayerService> player = playerService();

        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        TextView title = quiz.findViewById(R.id.questionTitle);
        RadioGroup options = quiz.findViewById(R.id.answerGroup);
        waitFor("the first question", () -> "Where is the speaker going?".equals(title.getText().toString()));
        // The start command begins playback, and idling the looper lets the queued play request
        // run.
        player.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MediaPlayerManager.getInstance().getMediaPlayer().isPlaying());

        // Picks the second option of question 1; the stored answer checked below is 1012.
        options.getChildAt(1).performClick();
        // Twelve seconds of clock time, written as 1 + 10 + 1, move the quiz on to the second
        // question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1 + 10 + 1));
        assertEquals("What time does the class start?", title.getText().toString());
        assertEquals(3, options.getChildCount());
        options.getChildAt(0).performClick();
        // Two more such periods: one ends question 2 with its first option, 1021, and the other
        // runs question 3 to its end unanswered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2 * (1 + 10 + 1)));

        assertEquals(QuizCompleteActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        List<Integer> chosen = new ArrayList<>();
        // Room rejects queries on the main thread, so the selected answers are read on a separate
        // thread and joined before the check.
        Thread reader = new Thread(() -> {
            for (AnswerData answer : QuizAppDatabase.getAppDatabase(app).answerDao().getSelectedAnswerByStatus(true)) {
                chosen.add(answer.getaId());
            }
        });
        reader.start();
        reader.join();
        assertEquals(List.of(1012, 1021), chosen);
        // At least one snapshot row, and exactly one file in the video cache.
        assertTrue(ImageCrudOperations.getImagesCount(app) >= 1);
        assertEquals(1, AppFileUtils.getVideoCacheDIR(app).listFiles().length);
    }

    /** The screen recreated (rotated) after a question played: the quiz still plays and ends. */
    @Test
    public void aRecreatedQuizStillEnds() throws Exception {
        storeQuestions();
        playerService();
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class).setup();
        TextView title = controller.get().findViewById(R.id.questionTitle);
        waitFor("the first question", () -> "Where is the speaker going?".equals(title.getText().toString()));

        // Recreating after the first question is shown checks that the new activity takes up the
        // same quiz.
        controller.recreate();
        QuizActivity quiz = controller.get();
        TextView again = quiz.findViewById(R.id.questionTitle);
        waitFor("the first question again", () -> "Where is the speaker going?".equals(again.getText().toString()));
        // Three 12-second periods are enough for all three questions to run out, none answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3 * (1 + 10 + 1)));
        assertEquals(QuizCompleteActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
    }
}
