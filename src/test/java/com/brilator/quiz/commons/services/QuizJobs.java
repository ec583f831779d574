package com.brilator.quiz.commons.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The job scheduler for the quiz tests: it keeps the work enqueued for JobQuizUploadService,
 * which Robolectric's scheduler drops, and runs it on a worker thread as the system would, the
 * main looper running meanwhile.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class QuizJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Intent> work = new CopyOnWriteArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(item.getIntent());
        return super.enqueue(job, item);
    }

    public static void clear() {
        work.clear();
    }

    /** Runs the work enqueued so far, one item after another. */
    public static void run() {
        while (!work.isEmpty()) {
            Intent intent = work.remove(0);
            JobQuizUploadService service = Robolectric.buildService(JobQuizUploadService.class).create().get();
            Thread worker = new Thread(() -> service.onHandleWork(intent));
            worker.start();
            try {
                // The app's main thread keeps running while the job works, as on a device.
                while (worker.isAlive()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    worker.join(10);
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
