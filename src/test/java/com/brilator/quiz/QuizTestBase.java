package com.brilator.quiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brilator.AppTestBase;
import com.brilator.quiz.commons.database.QuestionCrudOperation;
import com.brilator.quiz.commons.database.QuizAppDatabase;
import com.brilator.quiz.commons.model.QuestionData;
import com.brilator.quiz.commons.services.DownloadService;
import com.brilator.quiz.commons.services.QuizJobs;
import com.brilator.quiz.commons.session.QuizSessionManager;
import com.brilator.quiz.commons.utils.DummyData;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Function;

import stubserver.StubServer;

/** The quiz tests: the session and stored questions they start from, and the services they run. */
@Config(shadows = QuizJobs.class)
public abstract class QuizTestBase extends AppTestBase {

    protected Application app;

    @Before
    public void setUpQuiz() throws Exception {
        app = RuntimeEnvironment.getApplication();
        QuizJobs.clear();
        // The database object outlives a test; its tables start empty.
        Thread clear = new Thread(() -> QuizAppDatabase.getAppDatabase(app).clearAllTables());
        clear.start();
        clear.join();
    }

    /** The quiz session as the OTP log-in leaves it, for a student of stubs/server/data/quiz.json. */
    protected void logIn(String studentId, String quizId) {
        new QuizSessionManager(app).createQuizLoginSession(studentId, "Student", quizId, "", "", "", "");
    }

    /** The seed quiz's questions and options stored as QuizSetupActivity leaves them. */
    protected void storeQuestions() throws Exception {
        String questions = StubServer.seed("quiz").getAsJsonObject("quiz").get("questions").toString();
        for (QuestionData question : DummyData.parseQuizList(new JSONArray(questions))) {
            QuestionCrudOperation.addQuestion(question, app);
        }
    }

    /** Reads the quiz database off the main thread, as Room asks. */
    @SuppressWarnings("unchecked")
    protected <T> T read(Function<QuizAppDatabase, T> query) {
        Object[] value = new Object[1];
        Thread reader = new Thread(() -> value[0] = query.apply(QuizAppDatabase.getAppDatabase(app)));
        reader.start();
        try {
            reader.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return (T) value[0];
    }

    /** Runs what the app handed the system: started DownloadService requests and upload jobs. */
    protected void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            }
        }
        QuizJobs.run();
    }
}
