/*
 * Uploads a student's locally stored quiz work to a server from a background IntentService: image
 * files, video files, the chosen answers and a status string. The static start methods build an
 * Intent carrying an action and extras. onHandleIntent runs once per Intent on the service's
 * worker thread, reloads the login details into shared fields and dispatches by action. A quiz
 * upload sends videos and images first, then builds a JSON array of question ids and selected
 * answer ids from the database and posts it. Images are decoded again, turned upright from their
 * EXIF orientation and scaled before they are sent.
 */
package com.brilator.quiz.commons.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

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

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizUploadService extends IntentService {

    public static final String ACTION_UPLOAD_QUIZ_STATUS = "com.unicaa.quiz.commons.services.action.QUIZ_STATUS";
    public static final int DOWNLOAD_ERROR = 3;
    /**
     * Result code sent to the caller's ResultReceiver once the answers request gets any response.
     */
    public static final int DOWNLOAD_SUCCESS = 2;
    private static final String ACTION_UPLOAD_IMAGE = "com.unicaa.quiz.commons.services.action.IMAGE";
    private static final String ACTION_UPLOAD_VIDEO = "com.unicaa.quiz.commons.services.action.VIDEO";
    public static final String ACTION_UPLOAD_QUIZ = "com.unicaa.quiz.commons.services.action.QUIZ";
    private static final String EXTRA_STUDENT_ID = "com.unicaa.quiz.commons.services.extra.STUDENT_ID";
    private static final String EXTRA_QUIZ_ID = "com.unicaa.quiz.commons.services.extra.QUIZ_ID";
    private static final String EXTRA_QUIZ_STATUS = "com.unicaa.quiz.commons.services.extra.QUIZ_S";
    /**
     * Reply target for the answers upload; uploadQuizToServer copies it into a local before it
     * starts its request.
     */
    private ResultReceiver receiver = null;
    QuizSessionManager quizSessionManager;
    /**
     * Login details from the session; its "quiz_student_id" and "quiz_id" values supply the ids
     * for the answers, the status and the media sent by a quiz upload.
     */
    HashMap<String, String> user;

    public QuizUploadService() {
        super("QuizUploadService");
    }

    /**
     * Queues an image upload; the ids given here go as form fields of each image request instead
     * of being read from the session.
     */
    public static void startImageUpload(Context context, String student_id, String quiz_id) {
        Intent intent = new Intent(context, QuizUploadService.class);
        intent.setAction(ACTION_UPLOAD_IMAGE);
        intent.putExtra(EXTRA_STUDENT_ID, student_id);
        intent.putExtra(EXTRA_QUIZ_ID, quiz_id);
        context.startService(intent);
    }

    public static void startVideoUpload(Context context, String student_id, String quiz_id) {
        Intent intent = new Intent(context, QuizUploadService.class);
        intent.setAction(ACTION_UPLOAD_VIDEO);
        intent.putExtra(EXTRA_STUDENT_ID, student_id);
        intent.putExtra(EXTRA_QUIZ_ID, quiz_id);
        context.startService(intent);
    }

    /**
     * Queues a full upload with no extras, so the ids come from the session when the Intent is
     * handled.
     */
    public static void startQuizUpload(Context context) {
        Intent intent = new Intent(context, QuizUploadService.class);
        intent.setAction(ACTION_UPLOAD_QUIZ);
        context.startService(intent);
    }

    /**
     * Queues a status post; the status string is URL-encoded and sent as given.
     */
    public static void startServiceToUpdateQuizStatus(Context context, String quizStatus) {
        Intent intent = new Intent(context, QuizUploadService.class);
        intent.setAction(ACTION_UPLOAD_QUIZ_STATUS);
        intent.putExtra(EXTRA_QUIZ_STATUS, quizStatus);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Created for each Intent so the latest stored login details are read.
        quizSessionManager = new QuizSessionManager(getApplicationContext());
        // Stored in a field, so a request without a "receiver" extra sets it to null; each answers
        // request keeps its own receiver for its reply.
        if (intent != null)
            receiver = intent.getParcelableExtra("receiver");
        // Read before dispatch; a null id value makes URLEncoder.encode throw inside the
        // form-encoded request methods, which catch it, so that request is not sent.
        user = quizSessionManager.getQuizLoginDetails();
        if (intent != null) {
            // An unknown or null action does nothing.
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
    }

    /**
     * Walks every image row, skips rows already marked uploaded, and finds each file in the image
     * cache by the file name taken from the row's path; a row whose cached file is missing is
     * skipped without a message.
     */
    private void uploadImage(String student_id, String quiz_id) {
        QuizAppDatabase db = QuizAppDatabase.getAppDatabase(getApplicationContext());
        final List<ImageData> images = db.imageDao().getAllImages();
        if (images != null && images.size() > 0) {
            for (ImageData entity : images) {
                L.e(entity.toString());
                if (!entity.getIsUploaded()) {
                    File sFile = new File(AppFileUtils.getImageCacheDIRFilePath(getApplicationContext(),
                            AppFileUtils.getFileNameFromUrl(entity.getPath())));
                    if (sFile.exists()) {
                        try {
                            // The rotated and scaled bitmap is written through AppFileUtils before
                            // sending; a failure is caught for this image alone, so the loop goes
                            // on to the next.
                            File tFile = AppFileUtils.bitMapToFile(getBitmap(sFile.getPath()), sFile);
                            L.e(" Exist : " + AppFileUtils.getFileNameFromUrl(entity.getPath()));
                            // upload marks the row once the server has taken the image, so one
                            // that did not go (offline, or the request failed) goes with the next
                            // upload.
                            upload(student_id, quiz_id, tFile.getPath(), entity.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * This will upload video files to the server
     */
    private void uploadVideo(String student_id, String quiz_id) {
        try {
            // Every file in the video cache directory is sent in its own request.
            final File vFile = AppFileUtils.getVideoCacheDIR(getApplicationContext());
            if (vFile.exists()) {
                L.e(" Exist : " + "Video Dir Exist");
                if (vFile != null && vFile.length() > 0) {
                    File[] fs = vFile.listFiles();
                    for (File f : fs) {
                        uploadVideoToServer(student_id, quiz_id, f.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Media goes first, in a try separate from the answers, so an exception in the media step
     * still lets the answers be sent.
     */
    private void uploadQuiz() {
        try {
            uploadVideo(user.get("quiz_student_id"), user.get("quiz_id"));
            uploadImage(user.get("quiz_student_id"), user.get("quiz_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ArrayList<QuestionData> list = new ArrayList<>();
            QuizAppDatabase db = QuizAppDatabase.getAppDatabase(getApplicationContext());
            List<QuestionData> questionList = db.questionDao().getAllQuestion();
            if (questionList != null && questionList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (QuestionData questionData : questionList) {
                    ArrayList<AnswerData> answerDataArrayList = new ArrayList<>();
                    // Answers are fetched by the question's number, not its id, and attached to
                    // the question before the JSON is built.
                    answerDataArrayList.addAll(db.answerDao().getAnswerByQuestionNumber(questionData.getqNo()));
                    questionData.setAnswerList(answerDataArrayList);
                    list.add(questionData);
                }
                for (QuestionData qd : list) {
                    JSONObject object = new JSONObject();
                    object.put("question_id", qd.getqId());
                    // -1 stands for no selection; if several answers are flagged selected, the
                    // last one in the list wins. Example: answers 11, 12 and 13 with 12 selected
                    // give {"question_id": qId, "answer_id": 12}.
                    int ansId = -1;
                    for (AnswerData ans : qd.getAnswerList()) {
                        if (ans.isSelected()) {
                            ansId = ans.getaId();
                        }
                    }
                    object.put("answer_id", ansId);
                    jsonArray.put(object);
                }
                L.e("Result Array : " + jsonArray.toString());
                uploadQuizToServer(jsonArray.toString());
            } else {
                // With no questions stored nothing is posted and the receiver gets no reply.
                L.e("No quiz Found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the answers as a form-encoded body; the session's quiz_student_id value goes as
     * user_id and its quiz_id value as quiz_student_id. When the device is offline nothing is sent
     * and the receiver never hears back.
     */
    public void uploadQuizToServer(String answers) {
        try {
            String data = "user_id="
                    + URLEncoder.encode(user.get("quiz_student_id"), "UTF-8") +
                    "&quiz_student_id=" + URLEncoder.encode(user.get("quiz_id"), "UTF-8") +
                    "&answers=" + URLEncoder.encode(answers, "UTF-8");
            if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                /*
                 * Only contact the server when the device is online
                 * */
                final Bundle bundle = new Bundle();
                // The receiver of this request, as a later request resets the field.
                final ResultReceiver resultReceiver = receiver;
                ServerConnector serverConnector = new ServerConnector(data);
                // Runs when the response arrives; the raw response is put in the bundle before
                // parsing, so the receiver gets it even when it is not JSON.
                serverConnector.setDataDowmloadListner(response -> {
                    L.e("Exam Upload Response : " + response);
                    bundle.putString("response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Code")) {
                            // Local data is wiped only when Code is the string "200" and a Payload
                            // key is present; then all cached image, audio and video files and the
                            // image, answer, question and quiz tables are cleared.
                            if ("200".equals(jsonObject.getString("Code"))) {
                                if (jsonObject.has("Payload") ){
                                    AppFileUtils.deleteImageFiles(getApplicationContext());
                                    AppFileUtils.deleteAudioFiles(getApplicationContext());
                                    AppFileUtils.deleteVideoFiles(getApplicationContext());
                                    ImageCrudOperations.deleteAllImages(getApplicationContext());
                                    AnswerCrudOperations.deleteAllAnswers(getApplicationContext());
                                    QuestionCrudOperation.deleteAllQuestions(getApplicationContext());
                                    QuizCrudOperation.deleteAllQuiz(getApplicationContext());
                                }
                            }
                        }
                        L.e("Result Receiver Response : " + jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // DOWNLOAD_SUCCESS is sent for any response, including other codes and text
                    // that does not parse, so the caller must read the "response" string to learn
                    // the outcome.
                    if (resultReceiver != null) {
                        resultReceiver.send(DOWNLOAD_SUCCESS, bundle);
                    }
                });
                serverConnector.execute("https://www.quizserver.example/apknew/restquiz-student-answers.php");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one image as a multipart request with the two ids as text fields and the file under
     * documents[]; the true flag is set only on the file parameter.
     */
    public void upload(String student_id, String quiz_id, String filePath, int imageId) {
        try {
            if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                /*
                 * Only contact the server when the device is online
                 * */
                ArrayList<MultipartRequestParam> params = new ArrayList<>();
                params.add(new MultipartRequestParam("user_id", student_id, false));
                params.add(new MultipartRequestParam("quiz_student_id", quiz_id, false));
                params.add(new MultipartRequestParam("documents[]", filePath, true));
                ImageUploadConnector serverConnector = new ImageUploadConnector(params);
                serverConnector.setDataDownloadListener(data -> {
                    L.e("ResponseResponse : " + data);
                    // The image row is marked uploaded once the server has taken it.
                    if (ImageUploadConnector.isAccepted(data))
                        ImageCrudOperations.markUploaded(getApplicationContext(), imageId);
                });
                serverConnector.execute("https://www.quizserver.example/apknew/restquiz-answer-images.php");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same multipart form as upload, with the file under profile_video and no database row to
     * mark.
     */
    public void uploadVideoToServer(String student_id, String quiz_id, String filePath) {
        try {
            if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                /*
                 * Only contact the server when the device is online
                 * */
                ArrayList<MultipartRequestParam> params = new ArrayList<>();
                params.add(new MultipartRequestParam("user_id", student_id, false));
                params.add(new MultipartRequestParam("quiz_student_id", quiz_id, false));
                params.add(new MultipartRequestParam("profile_video", filePath, true));
                ImageUploadConnector serverConnector = new ImageUploadConnector(params);
                serverConnector.setDataDownloadListener(data -> {
                    L.e("ResponseResponse : " + data);
                    // Only the file just sent is deleted, once the server has taken it, so the other
                    // videos and one that failed stay for their own upload.
                    if (ImageUploadConnector.isAccepted(data)) new File(filePath).delete();
                });
                serverConnector.execute("https://www.quizserver.example/apknew/restquiz-profile-video.php");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the status with the same two session ids; the response is only logged, and when the
     * device is offline the status is dropped, not queued.
     */
    public void updateQuizStatus(String status) {
        try {
            String data1 = "";
            if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                // A null status makes URLEncoder.encode throw, and the outer catch swallows it.
                data1 = "user_id="
                        + URLEncoder.encode(user.get("quiz_student_id"), "UTF-8") +
                        "&quiz_student_id=" + URLEncoder.encode(user.get("quiz_id"), "UTF-8") +
                        "&status=" + URLEncoder.encode(status, "UTF-8");
                ServerConnector serverConnector = new ServerConnector(data1);
                serverConnector.setDataDowmloadListner(data -> L.e("Exam Upload Response : " + data));

                serverConnector.execute("https://www.quizserver.example/apknew/restquiz-status-update.php");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Produces an upright bitmap for upload: the EXIF orientation picks a rotation angle, and the
     * EXIF width and length, 500 when absent, become the box that loadBitmap fits the image into.
     * Returns null on any exception or when decoding runs out of memory.
     */
    private Bitmap getBitmap(String path) {

        Log.e("inside of", "getBitmap = " + path);

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            Matrix matrix = new Matrix();

            ExifInterface exif = new ExifInterface(path);
            // -1 when there is no orientation tag; that and the flipped or transposed values leave
            // the angle at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 500);
            int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 500);
            L.e("Image Width : " + width);
            L.e("Image Width : " + height);
            int rotationAngle = 0;
            if (orientation != ExifInterface.ORIENTATION_NORMAL)
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationAngle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationAngle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationAngle = 270;
                        break;
                }

            matrix.postRotate(rotationAngle);

            // resize to desired dimensions
            Bitmap resizedBitmap = null;

            try {
                resizedBitmap = loadBitmap(path, rotationAngle, width, height);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                resizedBitmap = null;
            }
            // Hints the VM to collect after the large decode.
            System.gc();
            return resizedBitmap;

        } catch (Exception e) {
            L.e("my tag" + e.getMessage() + e);
        }

        return null;
    }

    /**
     * Decodes path rotated by orientation degrees and scaled to fit within targetWidth by
     * targetHeight with its aspect ratio kept; the side with the larger ratio ends equal to its
     * target, so small images are scaled up as well as large ones down.
     */
    public static Bitmap loadBitmap(String path, int orientation, final int targetWidth, final int targetHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);

            int width = 0, height = 0;
            // Swapped for 90 and 270 so the bounds are compared in the orientation the image will
            // end up in.
            if (orientation == 90 || orientation == 270) {
                width = options.outHeight;
                height = options.outWidth;
            } else {
                width = options.outWidth;
                height = options.outHeight;
            }

            if (width > targetWidth || height > targetHeight) {
                float widthRatio = (float) width / (float) targetWidth;
                float heightRatio = (float) height / (float) targetHeight;
                float sampleRatio = Math.max(widthRatio, heightRatio);

                options.inJustDecodeBounds = false;
                // The truncated ratio is only a coarse first step, which BitmapFactory rounds down
                // to a power of two, and a ratio under 2 decodes at full size. Example: 4000 by
                // 3000 against a 1000 by 1000 box gives ratios 4 and 3, sample 4, and a decoded
                // 1000 by 750.
                options.inSampleSize = (int) sampleRatio;
                bitmap = BitmapFactory.decodeFile(path, options);

            } else {
                bitmap = BitmapFactory.decodeFile(path);
            }

            // Only a positive angle rotates; 0 keeps the decoded bitmap as it is.
            if (orientation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // Exact fit: both sides are divided by the larger ratio. Example: if the tags give a
            // 4000 by 3000 box but the rotated image is 3000 by 4000, ratios 0.75 and 1.333 give
            // 2250 by 3000; an 800 by 600 image in a 1000 by 1000 box becomes 1000 by 750.
            if (width != targetWidth || height != targetHeight) {
                float widthRatio = (float) width / (float) targetWidth;
                float heightRatio = (float) height / (float) targetHeight;
                float sampleRatio = Math.max(widthRatio, heightRatio);

                int scaledWidth = (int) (width / sampleRatio);
                int scaledHeight = (int) (height / sampleRatio);

                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            }
        } catch (Exception e) {
            // fall back to whatever was decoded so far
        }

        return bitmap;
    }
}
