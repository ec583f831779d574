/*
 * Shows four readiness checks (network, battery, headset, permissions) and the buttons that
 * prepare a quiz. Broadcast receivers and permission checks report to the presenter, which sends
 * each indicator state back through updateResources and enables the load button only when all four
 * hold. Loading a quiz first looks for harmful installed apps, then fetches the quiz and downloads
 * each question's audio one at a time from a queue. Each result comes back through
 * updateDownloadFileStatus, which stores the finished question and starts the next download. When
 * every file is done, the dialog's start button opens QuizActivity. The questionData and
 * isQuizDownload fields carry the download state between these calls.
 */
package com.brilator.quiz.screens.quizsetup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.brilator.R;
import com.brilator.Utils.AppUtils;
import com.brilator.quiz.commons.adapter.HarmFulSelectionAdapter;
import com.brilator.quiz.commons.listeners.BatteryStatusListener;
import com.brilator.quiz.commons.listeners.HeadsetListener;
import com.brilator.quiz.commons.listeners.NetworkConnectionListener;
import com.brilator.quiz.commons.model.QuestionData;
import com.brilator.quiz.commons.receivers.BatteryStatusReceiver;
import com.brilator.quiz.commons.receivers.HeadsetReceiver;
import com.brilator.quiz.commons.receivers.NetworkReceiver;
import com.brilator.quiz.commons.utils.HarmfulApps;
import com.brilator.quiz.commons.utils.QuizStatus;
import com.brilator.quiz.screens.quiz.QuizActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class QuizSetupActivity extends AppCompatActivity implements QuizSetupView, View.OnClickListener, HeadsetListener, NetworkConnectionListener, BatteryStatusListener {

    QuizSetupPresenter presenter;
    ProgressBar progressBarNetwork, progressBarBattery, progressBarPermission, progressBarHeadphone ,mainLoading
            ,progressBarQuizLoad;
    ImageView statusNetwork, statusBattery, statusPermission, statusHeadphone, gif_loader;

    Button loadTest, playVideo, loadQuiz, revokePermission, submit_start_quiz ,cancelDialog;
    TextView quizProgressText;

    /**
     * Every entry must be granted before the presenter is told permissions are available; any
     * missing ones are requested together under request code 100.
     */
    String[] permissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Built in init with this activity, which implements their listener interfaces; registered in
     * onResume and unregistered in onStop.
     */
    private HeadsetReceiver headsetReceiver = null;
    private NetworkReceiver networkReceiver = null;
    private BatteryStatusReceiver batteryStatusReceiver = null;

    /**
     * allQuestionList holds every fetched question and finalQuestionList those whose audio has
     * finished downloading; progress and completion compare their sizes.
     */
    ArrayList<QuestionData> allQuestionList ,finalQuestionList;
    /**
     * Questions still waiting for their audio download, polled one per download.
     */
    Queue<QuestionData> questionQueue;

    /**
     * The question whose download is in flight; when its result arrives it is the one marked
     * cached, counted and stored.
     */
    QuestionData questionData;

    /**
     * True while a quiz download runs; updateDownloadFileStatus ignores results while it is false,
     * for example after the dialog is cancelled.
     */
    boolean isQuizDownload = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quiz_setup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.setup_activity_title));

        presenter = new QuizSetupPresenterImpl(this);
        // init must run before checkPermissions, because the permission report comes back to
        // updateResources, which uses the views found in init.
        init();
        // With false, missing permissions are only reported to the presenter; the user is prompted
        // only from the playVideo or revokePermission buttons.
        checkPermissions(false);

        // The background-app count and the random number are only logged here.
        List<?> allBackgroundApps = AppUtils.getRunningApplicationsInBackground(this);
        Log.e("Main",""+allBackgroundApps.size());

        Log.e("Main", "Background Availability : " + allBackgroundApps.size());

        int randomNumber  =  AppUtils.getRandomNumber();
        Log.e("Quiz", " Random Number : "+randomNumber);

    }

    /**
     * Looks up the check indicators and buttons, creates the three receivers that onResume
     * registers, and routes the four buttons to onClick.
     */
    public void init() {

        progressBarNetwork = findViewById(R.id.progressBarNetwork);
        progressBarBattery = findViewById(R.id.progressBarBattery);
        progressBarPermission = findViewById(R.id.progressBarPermission);
        progressBarHeadphone = findViewById(R.id.progressBarHeadphone);
        statusNetwork = findViewById(R.id.statusNetwork);
        statusBattery = findViewById(R.id.statusBattery);
        statusPermission = findViewById(R.id.statusPermission);
        statusHeadphone = findViewById(R.id.statusHeadphone);
        mainLoading = findViewById(R.id.mainLoading);

        headsetReceiver = new HeadsetReceiver(this);
        networkReceiver = new NetworkReceiver(this);
        batteryStatusReceiver = new BatteryStatusReceiver(this);


        loadTest = findViewById(R.id.loadTest);
        playVideo = findViewById(R.id.playVideo);
        loadQuiz = findViewById(R.id.loadQuiz);
        revokePermission = findViewById(R.id.revokePermission);

        loadTest.setOnClickListener(this);
        playVideo.setOnClickListener(this);
        loadQuiz.setOnClickListener(this);
        revokePermission.setOnClickListener(this);


    }


    @Override
    public void showMessage(String message) {

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * On success, counts the finished question, stores it, then polls the next one, so downloads
     * run one after another. On failure, only a toast is shown and the next question is not
     * requested.
     */
    @Override
    public void updateDownloadFileStatus(boolean status) {

        if(isQuizDownload){
            if(status){
                updateQuizProgressBar();
                presenter.addQuestionsDatabase(questionData,this);
                loadQuizFiles();
            }else{
                Toast.makeText(this, "File Error", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * A true status hides the spinner and shows the status icon; false does the opposite. For
     * permissions, false also shows the revoke button so the user can request them again.
     */
    @Override
    public void updateResources(int resourceType, boolean currentStatus) {

        // 1 = network, 2 = battery, 3 = headphone, 4 = permission
        switch (resourceType) {
            case 1:
                if (currentStatus) {
                    progressBarNetwork.setVisibility(View.GONE);
                    statusNetwork.setVisibility(View.VISIBLE);
                } else {
                    progressBarNetwork.setVisibility(View.VISIBLE);
                    statusNetwork.setVisibility(View.GONE);
                }
                break;

            case 2:
                if (currentStatus) {
                    progressBarBattery.setVisibility(View.GONE);
                    statusBattery.setVisibility(View.VISIBLE);
                } else {
                    progressBarBattery.setVisibility(View.VISIBLE);
                    statusBattery.setVisibility(View.GONE);
                }
                break;

            case 3:
                if (currentStatus) {
                    progressBarHeadphone.setVisibility(View.GONE);
                    statusHeadphone.setVisibility(View.VISIBLE);
                } else {
                    progressBarHeadphone.setVisibility(View.VISIBLE);
                    statusHeadphone.setVisibility(View.GONE);
                }
                break;

            case 4:
                if (currentStatus) {
                    revokePermission.setVisibility(View.GONE);
                    progressBarPermission.setVisibility(View.GONE);
                    statusPermission.setVisibility(View.VISIBLE);
                } else {
                    revokePermission.setVisibility(View.VISIBLE);
                    progressBarPermission.setVisibility(View.VISIBLE);
                    statusPermission.setVisibility(View.GONE);
                }
                break;
        }

    }

    @Override
    public void onResourcesAvailable(boolean available) {

        // The load button is greyed out at half opacity while disabled.
        if (available) {
            loadQuiz.setEnabled(true);
            loadQuiz.setAlpha(1f);

        } else {
            loadQuiz.setEnabled(false);
            loadQuiz.setAlpha(0.5f);
        }

    }

    @Override
    public void loadQuizSuccess(ArrayList<QuestionData> questionList) {
        try{

            // Set before any download starts so that updateDownloadFileStatus accepts the results.
            isQuizDownload = true;

            allQuestionList = new ArrayList<>();
            finalQuestionList = new ArrayList<>();
            allQuestionList.addAll(questionList);

            // The dialog assigns quizProgressText and the other dialog views, so it must be built
            // before the progress text is set below or any download result arrives.
            loadQuizDataDialogBox(this);

            questionQueue = new LinkedList<>(questionList);
            Log.e("Queue",""+questionQueue.size());

            if(questionQueue!=null && questionQueue.size() > 0){
                if(!questionQueue.isEmpty()){
                    // For example, a quiz of 8 questions first shows "Progress : 0/8". With an
                    // empty list the dialog still opens, but no download starts.
                    quizProgressText.setText("Progress : " +finalQuestionList.size()+"/"+allQuestionList.size());
                    loadQuizFiles();
                }
            }

        }catch (Exception e){e.printStackTrace();}

    }


    @Override
    public void showLoading() {
        mainLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mainLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.playVideo:
            // Both buttons prompt for whatever permissions are still missing.
            case R.id.revokePermission:
                checkPermissions(true);
                break;
            case R.id.loadQuiz:

                List<ApplicationInfo> harmFulInstallApp = HarmfulApps.getHarmfulInstalledApp(this);

                // If any harmful app is found, the quiz is not fetched; the dialog lists the apps
                // and the user must tap load again.
                if(harmFulInstallApp!=null && harmFulInstallApp.size()>0){
                    loadHarmFulAppDialogBox(this,harmFulInstallApp);

                }else{
                    presenter.loadQuiz(this);
                }

                break;
            default:
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on the application context and removed with the same receiver objects in
        // onStop. BATTERY_CHANGED is a sticky broadcast, so the current battery state is delivered
        // as soon as the receiver is registered.
        getApplicationContext().registerReceiver(headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        getApplicationContext().registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        getApplicationContext().registerReceiver(batteryStatusReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }


    @Override
    protected void onStop() {
        super.onStop();

        getApplicationContext().unregisterReceiver(headsetReceiver);
        getApplicationContext().unregisterReceiver(networkReceiver);
        getApplicationContext().unregisterReceiver(batteryStatusReceiver);
    }

    @Override
    public void isHeadsetActive(boolean isActive) {

        presenter.updateEarPhoneStatus(isActive);
        hasAudioOutput();
    }


    @Override
    public void isNetworkConnected(boolean isConnected) {

        presenter.updateNetworkStatus(isConnected);
    }

    @Override
    public void batteryStatus(int percentageAvailable) {

        // The limit is strict: 16 percent passes and 15 fails.
        if (percentageAvailable > 15)
            presenter.updateBatteryStatus(true);
        else
            presenter.updateBatteryStatus(false);


    }

    /**
     * Collects every permission not yet granted. If any are missing it either prompts (true) or
     * reports false (false) and returns false; when it prompts, the permission indicator keeps its
     * current state until onRequestPermissionsResult rechecks. Returns true only after reporting
     * that all are granted.
     */
    private boolean checkPermissions(boolean isRevokePermission) {

        List<String> permissionsNeeded = new ArrayList<>();

        for (String temp : permissions) {

            if (ContextCompat.checkSelfPermission(this, temp) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(temp);
            }
        }

        if (!permissionsNeeded.isEmpty()) {
            if (isRevokePermission) {
                ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 100);
            } else
                presenter.updatePermission(false);

            return false;
        }

        presenter.updatePermission(true);
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100:

                // Reports granted only when every listed permission now is, not just the first
                // one asked for.
                checkPermissions(false);
                break;

        }
    }

    /**
     * Builds the non-cancelable progress dialog, so back presses and outside taps cannot close it
     * and only its two buttons do. Its views are kept in fields for updateQuizProgressBar.
     */
    public void loadQuizDataDialogBox(Activity activity){
        final Dialog loadingQuiz = new Dialog(activity,R.style.Theme_AppCompat_Light_Dialog_Alert);
        loadingQuiz.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingQuiz.setCancelable(false);
        loadingQuiz.setContentView(R.layout.loading_quiz_dialog_box);
        loadingQuiz.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        progressBarQuizLoad = loadingQuiz.findViewById(R.id.progressBarQuizLoad);
        quizProgressText = loadingQuiz.findViewById(R.id.quizProgressText);
        submit_start_quiz = loadingQuiz.findViewById(R.id.submit_start_quiz);
        cancelDialog = loadingQuiz.findViewById(R.id.cancel);
        gif_loader = loadingQuiz.findViewById(R.id.gif_loader);

        // Reports the quiz as started, opens the quiz screen and closes this one.
        submit_start_quiz.setOnClickListener(view -> {

            presenter.updateQuizStatus(activity,QuizStatus.QUIZ_START);
            startActivity(new Intent(QuizSetupActivity.this, QuizActivity.class));
            loadingQuiz.dismiss();
            finish();
        });

        cancelDialog.setOnClickListener(view -> {

            try{
                // The flag is cleared before the service is stopped, so a late result is ignored.
                // Files and rows already stored are then wiped, which blocks until that is done.
                if(isQuizDownload){
                    isQuizDownload = false;
                    presenter.stopDownloadService(this);
                }
                presenter.cleanResources(this);
                loadingQuiz.dismiss();
            }catch (Exception e){e.printStackTrace();}

        });

        // Plays the raw GIF in the loader view until updateQuizProgressBar swaps in the success
        // image.
        Glide.with(this).asGif().load(R.raw.loading).into(gif_loader);

        loadingQuiz.show();
    }

    /**
     * Lists the harmful apps with HarmFulSelectionAdapter. The OK button only closes the dialog;
     * unlike the loading dialog, this one is left cancelable.
     */
    public void loadHarmFulAppDialogBox(Activity activity,List<ApplicationInfo> appInfos ){

        final Dialog loadingQuiz = new Dialog(activity,R.style.Theme_AppCompat_Light_Dialog_Alert);
        loadingQuiz.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingQuiz.setContentView(R.layout.harmful_item_layout);
        loadingQuiz.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView harmfulListView = loadingQuiz.findViewById(R.id.harmfulListView);

        HarmFulSelectionAdapter harmFulSelectionAdapter = new HarmFulSelectionAdapter(this,appInfos);
        harmfulListView.setAdapter(harmFulSelectionAdapter);

        Button okBtn = loadingQuiz.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(view -> {

            try{
                loadingQuiz.dismiss();
            }catch (Exception e){e.printStackTrace();}

        });

        loadingQuiz.show();

    }

    /**
     * Called only after a successful download, so questionData is the question just fetched.
     * Completion is reached when both lists are the same size.
     */
    public void updateQuizProgressBar(){

        questionData.setAudioCached(true);
        finalQuestionList.add(questionData);

        quizProgressText.setText("Progress : " +finalQuestionList.size()+"/"+allQuestionList.size());

        // For example, with 4 questions the third result shows "Progress : 3/4" and keeps the
        // start button disabled; the fourth shows 4/4, enables the button and shows the success
        // image.
        if(allQuestionList.size() == finalQuestionList.size()){
            isQuizDownload = false;
            submit_start_quiz.setEnabled(true);
            submit_start_quiz.setAlpha(1f);
            gif_loader.setImageDrawable(getResources().getDrawable(R.drawable.success));
        }else{
            isQuizDownload = true;
            submit_start_quiz.setEnabled(false);
            submit_start_quiz.setAlpha(0.5f);
        }

        try{
            // Rounded from a fraction, so every file done gives 100 whatever the number of
            // questions.
            float percent = 100f / allQuestionList.size();
            // For example, with 3 questions percent is about 33.33, so two done gives a progress
            // of 67.
            int currentProgress = Math.round(percent * finalQuestionList.size());
            progressBarQuizLoad.setProgress(currentProgress);

        }catch (Exception e){e.printStackTrace();}

    }


    public void loadQuizFiles(){

        // Each call starts at most one download; an empty queue ends the chain.
        if(!questionQueue.isEmpty()){

            questionData = questionQueue.poll();

            Log.i("Main Activity","Audio Url"+questionData.getAudioUrl());
            // The question's audio URL goes through downloadAudioFromUrl. The result returns via
            // the presenter's handler to updateDownloadFileStatus.
            presenter.downloadAudioFromUrl(this,questionData.getAudioUrl());
        }

    }

    /**
     * Checks outputs in a fixed order (Bluetooth A2DP, Bluetooth SCO, wired headset, speakerphone,
     * then the device's audio-output feature), and the first match returns true. Any exception
     * leaves the result false.
     */
    public boolean hasAudioOutput(){

        boolean status = false;

        try{
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            PackageManager packageManager = getPackageManager();

            if(audioManager.isBluetoothA2dpOn()){
                Log.e("Main","bluetooth");
                status = true;
            }else if(audioManager.isBluetoothScoOn()){
                Log.e("Main","bluetooth sco");
                status = true;
            }else if(audioManager.isWiredHeadsetOn()){
                Log.e("Main","Wired Headset On");
                status = true;
            }else if(audioManager.isSpeakerphoneOn()){
                Log.e("Main","Speaker Phone On");
                status = true;
            }else if(packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT)){
                Log.e("Main","Other Ear Phone");
                status = true;
            }else{
                Log.e("Main","No Device for Audio");
                status = false;
            }
        }catch (Exception e){}

        return status;
    }

    /**
     * Scans the current output devices and returns true at the first wired headphones, Bluetooth
     * A2DP or Bluetooth SCO device.
     */
    private boolean isHeadsetOn(){

        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final AudioDeviceInfo[] devices =
                manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (int i = 0; i < devices.length; i++)
        {
            AudioDeviceInfo device = devices[i];
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
            {
                return true;
            }
        }
        return false;

    }

    /**
     * Back asks for confirmation instead of closing the screen at once.
     */
    @Override
    public void onBackPressed() {
        showCloseDialog();
    }

    public void showCloseDialog(){

        AlertDialog.Builder  alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getResources().getString(R.string.quiz_close_title));
        alertBuilder.setMessage(getResources().getString(R.string.quiz_close_message));
        // YES closes the dialog and finishes the activity; NO only closes the dialog.
        alertBuilder.setPositiveButton("YES", (dialog, which) -> {

            dialog.dismiss();
            finish();

        });
        alertBuilder.setNegativeButton("NO", (dialog, which) -> {

            dialog.dismiss();

        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

    }

}
