/*
 * Shows the user's unique code as text and as a QR image. When the view is created, the code is
 * read from app preferences. If none is stored, it is requested from the server, saved back to
 * preferences and then drawn. The QR bitmap is built on a background task, which reads the code
 * from preferences again and sizes the image to the screen width. One progress bar is shown during
 * both the request and the drawing.
 */
package com.brilator.Fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brilator.HomeActivity;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;

import java.net.URLEncoder;

import org.json.JSONObject;

public class UniqueCodeFragment extends Fragment {

    private Context context;
    TextView uniccodetv;
    ImageView qrcode;
    /**
     * Screen width in pixels, filled in init and passed to the QR generator as the image size.
     */
    int width = 0;


    /**
     * Static, so the title is shared by every instance and set by the latest newInstance call;
     * restoreActionbar reads it when the view is built.
     */
    private static String frgtitle = "";
    private String code;

    private ProgressBar progressBar;
    ProgressBar progress_bar;

    public UniqueCodeFragment() {
        // Required empty public constructor
    }

    public static UniqueCodeFragment newInstance(String title) {
        UniqueCodeFragment fragment = new UniqueCodeFragment();
        frgtitle = title;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_unique_code, container, false);
        init(rootView);
        restoreActionbar();
        return rootView;
    }

    private void restoreActionbar() {
        // context is set in onAttach, which runs before onCreateView, so it is filled here; the
        // host must be an AppCompatActivity and a HomeActivity, or the casts throw.
        ActionBar mActionBar = ((AppCompatActivity) context).getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setTitle(frgtitle);

        ((HomeActivity) context).toggle.setDrawerIndicatorEnabled(true);
    }

    private void init(View view) {
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        uniccodetv = (TextView) view.findViewById(R.id.uniccodetv);
        qrcode = (ImageView) view.findViewById(R.id.qrcode);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        code = AppPreferences.getUniqueCode(context);
        // An empty stored code is taken as not yet fetched: the server is asked only when online,
        // and offline only a toast shows, leaving the text and image blank.
        if (code.equalsIgnoreCase("")) {
            if (AppUtils.isConnectingToInternet(getActivity())) {
                MyUnicacode();
            } else {
                AppUtils.toast(getActivity(), "No internet connection");
            }
        } else {
            uniccodetv.setText(code);
            // The code is already stored, so the QR task can read it straight from preferences.
            new GenerateCodeInBackgroundTask().execute();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Posts the user id; if encoding throws, the request goes out with an empty parameter string.
     */
    private void MyUnicacode() {
        progress_bar.setVisibility(View.VISIBLE);
        String urlParameter = "";
        try {
            urlParameter =
                    "userid=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector sc = new ServerConnector(urlParameter);
        sc.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                try {
                    JSONObject job = new JSONObject(response);
                    JSONObject payload = job.optJSONObject("Payload");
                    String msg = job.getString("Message");
                    boolean flag = job.getBoolean("Status");
                    // Only when Status is true is Payload read; unica_code is saved before the QR
                    // task starts because that task reads preferences, not the code field.
                    if (flag) {
                        String uniquekey_code = payload.getString("unica_code");
                        AppPreferences.setUniqueCode(context, uniquekey_code);
                        code = AppPreferences.getUniqueCode(context);
                        uniccodetv.setText(uniquekey_code);
                        new GenerateCodeInBackgroundTask().execute();
                    } else {
                        AppUtils.toast(getActivity(), msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, a false Status and parse errors alike; on success the QR
                    // task shows the bar again in its onPreExecute.
                    progress_bar.setVisibility(View.GONE);
                }
            }

        });
        sc.execute(AppUtils.Student_Unica_Code);
    }

    private class GenerateCodeInBackgroundTask extends AsyncTask<Void, Void,
            Bitmap> {
        @Override
        protected void onPreExecute() {
            progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Reads the code from preferences on the worker thread and uses the screen width as
            // the QR size.
            return AppUtils.generateQRCode(AppPreferences.getUniqueCode(context), width);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the previous image in place; the progress bar is hidden on both
            // paths.
            if (bitmap != null) {
                try {
                    qrcode.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (progress_bar != null) {
                        progress_bar.setVisibility(View.GONE);
                    }
                }
            } else {
                if (progress_bar != null) {
                    progress_bar.setVisibility(View.GONE);
                }
            }
        }
    }
}
