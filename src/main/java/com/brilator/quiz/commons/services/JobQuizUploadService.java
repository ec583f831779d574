/*
 * Runs quiz uploads as queued background work. Static starters put an action and its extras into
 * an Intent and enqueue it under job id 1111, and onHandleWork dispatches each item by its action.
 * A quiz upload reads every stored question with its answers and turns them into a JSON array of
 * question and selected-answer ids. It posts that array, then sends the cached videos and images,
 * and clears local files and quiz tables only if the answers reply was accepted. Images are
 * re-decoded, rotated by their EXIF orientation and scaled before going out as multipart requests,
 * and requests go out only while the device reports a connection. The receiver, user and
 * isUploaded fields are shared between the worker thread and the reply callbacks, and exceptions
 * are caught and printed rather than thrown.
 */
package com.brilator.quiz.commons.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.exifinterface.media.ExifInterface;

import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;
import com.brilator.quiz.commons.database.AnswerCrudOperations;
import com.brilator.quiz.commons.database.ImageCrudOperations;
import com.brilator.quiz.commons.database.QuestionCrudOperation;
import com.brilator.quiz.commons.database.QuizAppDatabase;
import com.brilator.quiz.commons.database.QuizCrudOperation;
import com.brilator.quiz.commons.model.AnswerData;
import com.brilator.quiz.commons.model.ImageData;
import com.brilator.quiz.commons.model.QuestionData;
import com.brilator.quiz.commons.server.ImageUploadConnector;
import com.brilator.quiz.commons.server.MultipartRequestParam;
import com.brilator.quiz.commons.session.QuizSessionManager;
import com.brilator.quiz.commons.utils.AppFileUtils;
import com.brilator.quiz.screens.quizcomplete.QuizCompleteActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobQuizUploadService extends JobIntentService {
    /**
     * onHandleWork routes work by these action strings. The image and video actions are private,
     * so outside code reaches them only through the starters.
     */
    private static final String ACTION_UPLOAD_IMAGE = "com.unicaa.quiz.commons.services.action.IMAGE";
    private static final String ACTION_UPLOAD_VIDEO = "com.unicaa.quiz.commons.services.action.VIDEO";
    public static final String ACTION_UPLOAD_QUIZ = "com.unicaa.quiz.commons.services.action.QUIZ";
    public static final String ACTION_UPLOAD_QUIZ_STATUS = "com.unicaa.quiz.commons.services.action.QUIZ_STATUS";

    /**
     * These extra keys carry the ids and the status from a starter to onHandleWork. The
     * quiz-upload receiver travels under the literal key "receiver" instead.
     */
    private static final String EXTRA_STUDENT_ID = "com.unicaa.quiz.commons.services.extra.STUDENT_ID";
    private static final String EXTRA_QUIZ_ID = "com.unicaa.quiz.commons.services.extra.QUIZ_ID";
    private static final String EXTRA_QUIZ_STATUS = "com.unicaa.quiz.commons.services.extra.QUIZ_S";
    /**
     * Set again at the start of every work item from the "receiver" extra, so it is null for items
     * enqueued without one. uploadQuizToServer copies it before sending its request.
     */
    private ResultReceiver receiver = null;

    /**
     * Set true only by an accepted answers reply in uploadQuizToServer and reset at the start of
     * uploadQuiz. uploadQuiz reads it to decide whether to wipe local data.
     */
    boolean isUploaded = false;

    // Result codes sent back through the ResultReceiver
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_ERROR = 3;

    /**
     * Both are loaded in onHandleWork before any action runs. The upload methods build their
     * requests from the quiz_student_id and quiz_id entries of user, so they depend on that order.
     */
    QuizSessionManager quizSessionManager;
    HashMap<String, String> user;

    public JobQuizUploadService() {
        L.e("JobQuizUploadService");
    }

    /**
     * Every starter enqueues under the same job id 1111, so all items share one queue and
     * onHandleWork handles them one at a time.
     */
    public static void startImageUpload(Context context, String student_id, String quiz_id) {
        Intent intent = new Intent(context, QuizUploadService.class);
        intent.setAction(ACTION_UPLOAD_IMAGE);
        intent.putExtra(EXTRA_STUDENT_ID, student_id);
        intent.putExtra(EXTRA_QUIZ_ID, quiz_id);
        enqueueWork(context,JobQuizUploadService.class,1111,intent);
    }

    public static void startVideoUpload(Context context, String student_id, String quiz_id){
        Intent intent = new Intent(context, QuizUploadService.class);
        intent.setAction(ACTION_UPLOAD_VIDEO);
        intent.putExtra(EXTRA_STUDENT_ID, student_id);
        intent.putExtra(EXTRA_QUIZ_ID, quiz_id);
        enqueueWork(context,JobQuizUploadService.class,1111,intent);
    }

    /**
     * The receiver goes into the Intent as a parcelable extra and is read back in onHandleWork.
     * uploadQuizToServer reports to it when the answers reply arrives.
     */
    public static void startQuizUploadWithResultReceiver(Context context, QuizCompleteActivity.QuizResultReceiver quizResultReceiver){
        Intent intent = new Intent(context, QuizUploadService.class);
        intent.setAction(ACTION_UPLOAD_QUIZ);
        intent.putExtra("receiver",quizResultReceiver);
        enqueueWork(context,JobQuizUploadService.class,1111,intent);
    }

    public static void startQuizUpload(Context context){
        Intent intent = new Intent(context, QuizUploadService.class);
        intent.setAction(ACTION_UPLOAD_QUIZ);
        enqueueWork(context,JobQuizUploadService.class,1111,intent);
    }

    /**
     * Enqueues a status update that updateQuizStatus posts with the session's ids.
     */
    public static void startServiceToUpdateQuizStatus(Context context, String status){
        Intent intent = new Intent(context, QuizUploadService.class);
        intent.setAction(ACTION_UPLOAD_QUIZ_STATUS);
        intent.putExtra(EXTRA_QUIZ_STATUS, status);
        enqueueWork(context,JobQuizUploadService.class,1111,intent);
    }


    @Override
    protected void onHandleWork(Intent intent) {
        try {
            quizSessionManager = new QuizSessionManager(this.getApplicationContext());
            if (intent != null) {
                receiver = intent.getParcelableExtra("receiver");
            }
            // get user data from session
            user = quizSessionManager.getQuizLoginDetails();
            if (intent != null) {
                final String action = intent.getAction();
                if (ACTION_UPLOAD_IMAGE.equals(action)) {
                    final String student_id = intent.getStringExtra(EXTRA_STUDENT_ID);
                    final String quiz_id = intent.getStringExtra(EXTRA_QUIZ_ID);
                    uploadImage(student_id, quiz_id);
                } else if (ACTION_UPLOAD_VIDEO.equals(action)) {
                    final String student_id = intent.getStringExtra(EXTRA_STUDENT_ID);
                    final String quiz_id = intent.getStringExtra(EXTRA_QUIZ_ID);
                    uploadVideo(student_id, quiz_id);
                } else if (ACTION_UPLOAD_QUIZ.equals(action)) {
                    uploadQuiz();
                } else if (ACTION_UPLOAD_QUIZ_STATUS.equals(action)) {
                    final String status = intent.getStringExtra(EXTRA_QUIZ_STATUS);
                    updateQuizStatus(status);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uploads every cached image that is not yet marked as uploaded; each is marked once the server
     * has taken it.
     */
    private void uploadImage(String student_id, String quiz_id) {
        try {

            QuizAppDatabase quizAppDatabase = QuizAppDatabase.getAppDatabase(getApplicationContext());

            // Rows already marked uploaded are skipped. A row whose file is missing from the image
            // cache is also skipped and stays unmarked.
            List<ImageData> imageDataList = quizAppDatabase.imageDao().getAllImages();
            if (imageDataList != null && imageDataList.size() > 0) {
                for (ImageData data : imageDataList) {
                    L.e(data.toString());
                    if (!data.getIsUploaded()) {
                        // The local file is found by the file name taken from the row's stored
                        // path, looked up in the image cache directory.
                        File sourceFile = new File(AppFileUtils.getImageCacheDIRFilePath(getApplicationContext(), AppFileUtils.getFileNameFromUrl(data.getPath())));
                        if (sourceFile.exists()) {
                            try {
                                // The cached file is decoded, rotated and scaled by getBitmap and
                                // written out by bitMapToFile before it is sent. A failure here
                                // skips only this image, because the inner catch keeps the loop
                                // going.
                                File destFile = AppFileUtils.bitMapToFile(getBitmap(sourceFile.getPath()), sourceFile);
                                L.e( " Exist : " + AppFileUtils.getFileNameFromUrl(data.getPath()));
                                // upload marks the row once the server has taken the image, so one
                                // that did not go (offline, or the request failed) goes with the
                                // next upload.
                                upload(student_id, quiz_id, destFile.getPath(), data.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uploads every file in the video cache directory.
     */
    private void uploadVideo(String student_id, String quiz_id) {
        try {
            // A missing video cache directory means no video is sent.
            File videoFile = AppFileUtils.getVideoCacheDIR(getApplicationContext());
            if (videoFile.exists()) {
                L.e( " Exist : Video Dir Exist");
                if(videoFile != null && videoFile.length() > 0){
                    // Every file in the directory is sent, not only files that belong to this
                    // quiz.
                    File videoFileList[] = videoFile.listFiles();
                    for(File file : videoFileList){
                        uploadVideoToServer(student_id, quiz_id, file.getAbsolutePath());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the selected answers, then the videos and images, and clears local data once the upload succeeded.
     */
    private void uploadQuiz() {
        try {
            ArrayList<QuestionData> questionDataArrayList = new ArrayList<>();
            // Set again only by this run's answers reply.
            isUploaded = false;

            QuizAppDatabase quizAppDatabase = QuizAppDatabase.getAppDatabase(getApplicationContext());

            // Each question's answers are looked up by its question number, not by its question
            // id.
            List<QuestionData> questionDataList = quizAppDatabase.questionDao().getAllQuestion();
            if (questionDataList != null && questionDataList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (QuestionData data : questionDataList) {
                    ArrayList<AnswerData> answerDataArrayList = new ArrayList<>();

                    answerDataArrayList.addAll(quizAppDatabase.answerDao().getAnswerByQuestionNumber(data.getqNo()));
                    data.setAnswerList(answerDataArrayList);
                    questionDataArrayList.add(data);
                }

                for (QuestionData data : questionDataArrayList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("question_id", data.getqId());

                    // answer_id holds the id of the last selected answer, or -1 when none is
                    // selected. For example, answers 11 and 12 with only 12 selected give
                    // answer_id 12.
                    int selectedId = -1;
                    for (AnswerData a : data.getAnswerList()) {
                        if (a.isSelected()) {
                            selectedId = a.getaId();
                        }
                    }
                    jsonObject.put("answer_id", selectedId);
                    jsonArray.put(jsonObject);
                }

                L.e("Result Array : " + jsonArray.toString());
                try {
                    uploadQuizToServer(jsonArray.toString());

                    // Videos and images go with the ids held in the session, the same ones the
                    // answers request carries.
                    uploadVideo(user.get("quiz_student_id"),user.get("quiz_id"));
                    uploadImage(user.get("quiz_student_id"),user.get("quiz_id"));

                    // isUploaded is set only inside the response callback of uploadQuizToServer.
                    // The requests above run one after another on AsyncTask's serial executor and
                    // reply on the main thread, so this waits behind the last reply: local files
                    // and all quiz tables are cleared once the answers went through and no upload
                    // still reads them.
                    CountDownLatch replied = new CountDownLatch(1);
                    AsyncTask.SERIAL_EXECUTOR.execute(() -> new Handler(Looper.getMainLooper()).post(replied::countDown));
                    replied.await();
                    // When offline, uploadQuizToServer sends nothing, so isUploaded stays false
                    // and all local data is kept for a later run. A reply that is not accepted has
                    // the same effect.
                    if(isUploaded){
                        AppFileUtils.deleteImageFiles(getApplicationContext());
                        AppFileUtils.deleteAudioFiles(getApplicationContext());
                        AppFileUtils.deleteVideoFiles(getApplicationContext());
                        ImageCrudOperations.deleteAllImages(getApplicationContext());
                        AnswerCrudOperations.deleteAllAnswers(getApplicationContext());
                        QuestionCrudOperation.deleteAllQuestions(getApplicationContext());
                        QuizCrudOperation.deleteAllQuiz(getApplicationContext());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                L.e("No quiz Found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the answers as a URL-encoded form body. A null session value makes URLEncoder.encode
     * throw; the catch below swallows it, so no request is sent and isUploaded stays false.
     */
    public void uploadQuizToServer(String result_array_string) {
        try {

            final String urlParameters = "user_id=" + URLEncoder.encode(user.get("quiz_student_id"), "UTF-8") + "&quiz_student_id=" + URLEncoder.encode(user.get("quiz_id"), "UTF-8") + "&answers=" + URLEncoder.encode(result_array_string, "UTF-8");

            if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                // The callback fills the bundle, so the receiver gets the raw server reply under
                // "response".
                final Bundle bundle = new Bundle();
                // The receiver of this request, as a later work item resets the field.
                final ResultReceiver resultReceiver = receiver;

                ServerConnector serverConnector = new ServerConnector(urlParameters);
                serverConnector.setDataDowmloadListner((String response) -> {
                    L.e("Exam Upload Response : " + response);
                    bundle.putString("response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // A reply counts as accepted only when Code is "200" and a Payload key is
                        // present. Any other reply, or one that is not JSON, leaves isUploaded
                        // false.
                        if (jsonObject.has("Code") && "200".equals(jsonObject.getString("Code"))) {
                            if (jsonObject.has("Payload")) {
                                isUploaded = true;
                            }
                        }
                        L.e("Result Receiver Response : " + jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // DOWNLOAD_SUCCESS is sent for every reply, accepted or not, so a receiver has
                    // to inspect the response itself.
                    if (resultReceiver != null) resultReceiver.send(DOWNLOAD_SUCCESS, bundle);
                });
                serverConnector.execute("https://quiz-api.example/apknew/restquiz-student-answers.php");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one image as a multipart request: the two ids go as plain values and the path goes as
     * a file part under documents[]. image_id is the database row marked on an accepted reply.
     * Without a connection nothing is sent and the row stays unmarked.
     */
    public void upload(String student_id,String quiz_id,String image_path,int image_id){
        try {
            if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                ArrayList<MultipartRequestParam> multipartRequestParamList = new ArrayList<>();
                multipartRequestParamList.add(new MultipartRequestParam("user_id",student_id,false));
                multipartRequestParamList.add(new MultipartRequestParam("quiz_student_id",quiz_id,false));
                multipartRequestParamList.add(new MultipartRequestParam("documents[]",image_path,true));

                ImageUploadConnector serverConnector = new ImageUploadConnector(multipartRequestParamList);
                serverConnector.setDataDownloadListener(response -> {
                    L.e("ResponseResponse : " + response);
                    // The image row is marked uploaded once the server has taken it.
                    if (ImageUploadConnector.isAccepted(response))
                        ImageCrudOperations.markUploaded(getApplicationContext(), image_id);
                });
                serverConnector.execute("https://quiz-api.example/apknew/restquiz-answer-images.php");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same request shape as upload, with the file under profile_video. The callback keeps
     * the path so it can delete that file.
     */
    public void uploadVideoToServer(String student_id,String quiz_id,String image_path){
        try {
            if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                ArrayList<MultipartRequestParam> multipartRequestParamList = new ArrayList<>();
                multipartRequestParamList.add(new MultipartRequestParam("user_id",student_id,false));
                multipartRequestParamList.add(new MultipartRequestParam("quiz_student_id",quiz_id,false));
                multipartRequestParamList.add(new MultipartRequestParam("profile_video",image_path,true));

                ImageUploadConnector serverConnector = new ImageUploadConnector(multipartRequestParamList);
                serverConnector.setDataDownloadListener(response -> {
                    L.e("ResponseResponse : " + response);

                    // Only the file just sent is deleted, once the server has taken it, so the other
                    // videos and one that failed stay for their own upload.
                    if (ImageUploadConnector.isAccepted(response)) new File(image_path).delete();
                });
                serverConnector.execute("https://quiz-api.example/apknew/restquiz-profile-video.php");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the status with the session's ids. The empty callback discards the reply, so the
     * caller gets no result either way.
     */
    public void updateQuizStatus(String status) {
        try {
            String urlParameters = "user_id=" + URLEncoder.encode(user.get("quiz_student_id"), "UTF-8") + "&quiz_student_id=" + URLEncoder.encode(user.get("quiz_id"), "UTF-8") + "&status=" + URLEncoder.encode(status, "UTF-8");

            if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                ServerConnector serverConnector = new ServerConnector(urlParameters);
                serverConnector.setDataDowmloadListner((String response) -> {

                });
                serverConnector.execute("https://quiz-api.example/apknew/restquiz-status-update.php");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the EXIF orientation and stored dimensions and passes them to loadBitmap as the target
     * size. A missing width or height tag defaults to 500. Any orientation other than the three
     * rotation values, including the -1 default, gives rotation 0. Returns null when the EXIF read
     * throws or decoding runs out of memory.
     */
    private Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        Log.e("inside of", "getBitmap = " + path);
        try {
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = true;

            Matrix matrix = new Matrix();
            int rotate = 0;
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    -1);

            int imageWidth = exif.getAttributeInt(
                    ExifInterface.TAG_IMAGE_WIDTH, 500);

            int imageHeight = exif.getAttributeInt(
                    ExifInterface.TAG_IMAGE_LENGTH, 500);

            L.e("Image Width : " + imageWidth);
            L.e("Image Width : " + imageHeight);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            matrix.postRotate(rotate);
            try {
                bitmap = loadBitmap(path, rotate, imageWidth, imageHeight);
            } catch (OutOfMemoryError e) {
                bitmap = null;
                e.printStackTrace();
            }

            System.gc();

        } catch (Exception e) {
            L.e("my tag" + e.getMessage() + e);
        }

        return bitmap;
    }


    /**
     * Decodes imagePath at reduced size, rotates it by orientation degrees, and scales it so it
     * fits targetWidth by targetHeight with its aspect ratio kept. Returns null when any step
     * throws, as when the file can't be decoded and getWidth is called on a null bitmap.
     */
    public static Bitmap loadBitmap(String imagePath, int orientation, final int targetWidth, final int targetHeight) {
        Bitmap bitmapToReturn = null;

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);
            int width = 0;
            int height = 0;

            // We want to rotate the width/height because the EXIF orientation does not apply to
            // inJustDecodeBounds
            if (orientation == 90 || orientation == 270) {
                width = opts.outHeight;
                height = opts.outWidth;
            } else {
                width = opts.outWidth;
                height = opts.outHeight;
            }

            // inSampleSize is the truncated larger ratio. A 4000 by 3000 image against a 1000 by
            // 1000 target gives ratios 4.0 and 3.0, so inSampleSize is 4 and the decode is 1000 by
            // 750. A ratio such as 2.7 truncates to 2, and the decoder rounds down to a power of
            // two, so the decode can stay larger than the target; the scaling below trims it.
            if (width > targetWidth || height > targetHeight) {
                float widthInSample = (float) width / targetWidth;
                float heightInSample = (float) height / targetHeight;
                float inSample = Math.max(widthInSample, heightInSample);
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = (int) inSample;
                bitmapToReturn = BitmapFactory.decodeFile(imagePath, opts);
            } else {
                // An image already within the target is decoded at full size.
                bitmapToReturn = BitmapFactory.decodeFile(imagePath);
            }

            if (orientation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);

                width = bitmapToReturn.getWidth();
                height = bitmapToReturn.getHeight();

                // createBitmap with the rotation matrix returns a new bitmap whose sides are
                // swapped for 90 or 270 degrees. That is why the sizes are read again below.
                bitmapToReturn = Bitmap.createBitmap(bitmapToReturn, 0, 0, width, height, matrix, true);
            }

            width = bitmapToReturn.getWidth();
            height = bitmapToReturn.getHeight();

            // Scale to fit the target size, keeping the aspect ratio
            if (width != targetWidth || height != targetHeight) {
                float divisor = Math.max((float) width / targetWidth, (float) height / targetHeight);
                width = (int) (width / divisor);
                height = (int) (height / divisor);
                bitmapToReturn = Bitmap.createScaledBitmap(bitmapToReturn, width, height, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapToReturn;
    }

}
