package com.brilator.quiz.commons.database;

import android.content.Context;

import com.brilator.quiz.commons.model.ImageData;

/**
 * Reads and writes of the quizimages table, each run on a worker thread that the caller waits for
 * (Room refuses the main thread).
 */
public class ImageCrudOperations {

    public static void addImage(ImageData imageData, Context context) throws InterruptedException {
        Thread thread = new Thread(() -> QuizAppDatabase.getAppDatabase(context).imageDao().insertImage(imageData));
        thread.start();
        thread.join();
    }

    public static int getImagesCount(Context context) throws InterruptedException {
        int[] count = new int[1];
        Thread thread = new Thread(() -> count[0] = QuizAppDatabase.getAppDatabase(context).imageDao().countImages());
        thread.start();
        thread.join();
        return count[0];
    }

    /** Marks the row as sent to the server, on a worker thread of its own. */
    public static void markUploaded(Context context, int id) {
        new Thread(() -> QuizAppDatabase.getAppDatabase(context).imageDao().updateIsUploaded(true, id)).start();
    }

    public static void deleteAllImages(Context context) {
        Thread thread = new Thread(() -> QuizAppDatabase.getAppDatabase(context).imageDao().deleteAllRow());
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
