/*
 * Shows one institute's videos in a horizontal list with an embedded YouTube player, along with
 * social-link buttons, a logo, a message button and a favourite toggle. The InstituteDetail passed
 * to newInstance is read back into Data in onCreate, and onCreateView hands the inflated view to
 * setUpView, which wires every widget from Data, extracts the first video's id and then calls
 * setUpYouTube. The player arrives later in onInitializationSuccess; until then, list taps cue
 * nothing. A favourite tap posts to the server, and only on a 200 code does it update the local
 * InstitutesInfo table, flip Data.is_like, notify the LikeUpdate listener and send a local
 * broadcast. The host context must implement ISendMessageToInstitute or attaching fails.
 */
package com.brilator.Fragments.instituteDetails;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.brilator.Adapters.VideoAdapter1;
import com.brilator.Models.InstituteDetail;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.db.DbManager;
import com.brilator.interfaces.ISendMessageToInstitute;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class VideoINSTFragment extends Fragment implements YouTubePlayer.OnInitializedListener {

    /**
     * Bundle key under which newInstance stores the serialized InstituteDetail and onCreate reads
     * it back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Filled in setUpView from the first video's URL and read once in onInitializationSuccess; an
     * empty value means no video is cued at start.
     */
    private String VIDEO_ID = "";
    /**
     * Stays null until onInitializationSuccess, so list taps before the player is ready change
     * only the title text.
     */
    private YouTubePlayer player;
    private RecyclerView recyclerView;
    private ProgressBar progress;
    private VideoAdapter1 adapter;
    /**
     * Handles a tap on a list item: shows its title and cues its video, which loads it into the
     * player without starting playback. The position indexes Data.videos, the same list handed to
     * the adapter in setUpView.
     */
    private VideoAdapter1.Onclick listner = new VideoAdapter1.Onclick() {
        @Override
        public void onclick(View view, int postion) {
            vedioTxt.setText(Data.videos.get(postion).title);
            String vidUrl = Data.videos.get(postion).videos_url;
            if (vidUrl != null) {
                // getYoutubeId returns an empty string when the URL has no recognised id, and the
                // check below then skips cueing.
                String id = getYoutubeId(vidUrl);
                if (player != null && id != null && !id.isEmpty()) {
                    player.cueVideo(id);
                }
            }
        }
    };
    /**
     * Set only through setListner and called after each confirmed favourite change; if unset, that
     * call throws inside InstituteLike's try block, so the broadcast and toast after it are
     * skipped.
     */
    private LikeUpdate Likelistner;
    /**
     * Replaced by the arguments in onCreate, by setListner or by updateData; every view binding
     * and request reads whatever object it holds at that moment.
     */
    private InstituteDetail Data = new InstituteDetail();
    private boolean isFromFav;
    private TextView vedioTxt;
    private ImageView likeimg;
    private LinearLayout calllay;
    private ImageView iconImg;
    private RelativeLayout fb_layout, yt_layout, in_layout, twitter_layout;
    private ISendMessageToInstitute iSendMessageToInstitute;
    private Context context;

    /**
     * Passes the detail through the fragment arguments so onCreate can restore it when the
     * framework recreates the fragment.
     */
    public static VideoINSTFragment newInstance(InstituteDetail param1) {
        VideoINSTFragment fragment = new VideoINSTFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also replaces Data; if this runs before onCreate and arguments exist, onCreate overwrites
     * Data with the argument copy.
     */
    public void setListner(LikeUpdate listener, InstituteDetail data, boolean isFromFave) {
        this.Likelistner = listener;
        this.Data = data;
        this.isFromFav = isFromFave;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority over any data set earlier through setListner or updateData.
        if (getArguments() != null) {
            Data = (InstituteDetail) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast fails right away for a host that cannot receive message requests, and the
        // message names the offending context.
        try {
            iSendMessageToInstitute = (ISendMessageToInstitute) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ISendMessageToInstitute");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false because the fragment framework attaches the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.fragment_video, container, false);
        setUpView(v);
        return v;
    }

    /**
     * This method will bind the all view with appropriate id
     * @param v
     */
    public void setUpView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.videoRecycler);
        progress = (ProgressBar) v.findViewById(R.id.progress);
        vedioTxt = (TextView) v.findViewById(R.id.vedioTxt);
        likeimg = (ImageView) v.findViewById(R.id.likeimg);
        calllay = (LinearLayout) v.findViewById(R.id.calllay);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives Data.videos, so the list shown and the list indexed by the click
        // listener are the same object.
        adapter = new VideoAdapter1(getActivity().getApplicationContext(), Data.videos);
        adapter.setListner(listner);
        recyclerView.setAdapter(adapter);

        iconImg = v.findViewById(R.id.iconImg);

        fb_layout = v.findViewById(R.id.fb_layout);
        twitter_layout = v.findViewById(R.id.twitter_layout);
        in_layout = v.findViewById(R.id.in_layout);
        yt_layout = v.findViewById(R.id.yt_layout);


        // Each of the four social links follows the same rule: the button shows only for a
        // non-null, non-empty URL, and a tap opens it with ACTION_VIEW. Exceptions, such as having
        // no app that can open the URL, are printed and ignored.
        if(Data.facebook_url != null && !Data.facebook_url.equalsIgnoreCase("")) {
            fb_layout.setVisibility(View.VISIBLE);
            fb_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Data.facebook_url));
                        startActivity(facebookIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            fb_layout.setVisibility(View.GONE);
        }

        if(Data.twitter_url != null && !Data.twitter_url.equalsIgnoreCase("")) {
            twitter_layout.setVisibility(View.VISIBLE);
            twitter_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Data.twitter_url));
                        startActivity(twitterIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            twitter_layout.setVisibility(View.GONE);
        }

        if(Data.linkedin_url != null && !Data.linkedin_url.equalsIgnoreCase("")) {
            in_layout.setVisibility(View.VISIBLE);
            in_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent linkedInIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Data.linkedin_url));
                        startActivity(linkedInIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            in_layout.setVisibility(View.GONE);
        }

        if(Data.youtube_url != null && !Data.youtube_url.equalsIgnoreCase("")) {
            yt_layout.setVisibility(View.VISIBLE);
            yt_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Data.youtube_url));
                        startActivity(youtubeIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            yt_layout.setVisibility(View.GONE);
        }

        // The image URL is trimmed before Picasso loads it; without one, the logo view is hidden
        // instead of left blank.
        if (Data.institute_image != null && !Data.institute_image.equalsIgnoreCase("")) {
            Picasso.with(getActivity()).load(Data.institute_image.trim()).into(iconImg);
        } else {
            iconImg.setVisibility(View.GONE);
        }

        if(Data.videos.size()>0)
        {
            // Runs before setUpYouTube() below, so VIDEO_ID already holds the first video's id
            // when onInitializationSuccess reads it. A first video with no URL cues none.
            if (Data.videos.get(0).videos_url != null)
                VIDEO_ID = getYoutubeId(Data.videos.get(0).videos_url);
            // The title is shown even when the first video has no URL and nothing is cued.
            vedioTxt.setText(Data.videos.get(0).title);
        }


        calllay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Messaging is allowed only while the stored remaining count is above zero;
                // otherwise a limit dialog is shown and the host is not called.
                if (AppPreferences.getRemainingMessageCount(getContext()) > 0) {
                    if (iSendMessageToInstitute != null) {
                        iSendMessageToInstitute.sendMsgToInstitute(Data.id);
                    }
                } else {
                    AppUtils.showMessageLimitEndDialog(getContext(), getContext().getString(R.string.message_limit_reach_text));
                }
            }
        });

        // The icon reflects the state held in Data when the view is built; InstituteLike changes
        // it only after the server confirms.
        if(Data.is_like)
            likeimg.setImageResource(R.drawable.fav_h);
        else
            likeimg.setImageResource(R.drawable.fav);

        likeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isConnectingToInternet(getActivity())) {
                    // Sends the requested new state as "true" or "false"; Data.is_like itself is
                    // flipped only in the response handler.
                    InstituteLike(Data.id,String.valueOf(!Data.is_like),Data);
                } else {
                    AppUtils.toast(getActivity(), "No internet connection");
                }
            }
        });

        setUpYouTube();
    }

    /**
     * This method is used to setup the youtube view
     */
    public void setUpYouTube() {
        // A new player fragment is added to the child fragment manager each time setUpView runs,
        // and initialize reports back asynchronously to this fragment's callbacks.
        YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.youtube_layout, youTubePlayerFragment).commit();
        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    /**
     * This method is used to get uniqueid from youtube video url
     *
     * @param youTubeUrl youtube video url
     * @return video id
     */
    public String getYoutubeId(String youTubeUrl) {
        // The lookbehind requires "watch?v=", "/videos/" or "embed/" right before the id, and the
        // id runs until the first '#', '&' or '?'. For example, "watch?v=abc123&t=5" yields
        // "abc123", while a URL with none of these markers yields an empty string.
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(youTubeUrl);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return "";
        }
    }

    /**
     * This method is used to get callback of youtube successful
     * intialization
     *
     * @param provider
     * @param youTubePlayer
     * @param wasRestored
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // Stored on both fresh and restored starts, so list taps can cue videos either way.
        player = youTubePlayer;

        // A restored player keeps its previous video and state, so a video is cued only on a
        // fresh start.
        if (!wasRestored) {
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            if (VIDEO_ID != null && !VIDEO_ID.trim().isEmpty())
                player.cueVideo(VIDEO_ID);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

        } else {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            }
        }
    }

    /**
     * This method is used to callback youtube video initilization failed
     *
     * @param provider
     * @param youTubeInitializationResult
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // The failure is shown as a long toast containing the result's name; the player stays
        // null, so later list taps cue nothing.
        String errorMessage = youTubeInitializationResult.toString();
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * This method is used to add an institute to or remove it from your favorite list
     *
     * @param instituteId id of the institute
     */
    private void InstituteLike(final String instituteId, String type, final InstituteDetail bean) {
        // The dialog is not cancelable, so it blocks the screen until the response callback
        // dismisses it.
        final ProgressDialog dialog1 = new ProgressDialog(getContext());
        dialog1.setCancelable(false);
        dialog1.setProgressStyle(android.R.attr.progressBarStyleSmall);

        // The message depends on the requested state: "true" means adding, anything else means
        // removing.
        if (type.equalsIgnoreCase("true")) {
            dialog1.setMessage("Adding this to your Favourites...");
        } else {
            dialog1.setMessage("Removing this from your Favourites...");
        }

        dialog1.show();

        String postData = "";
        try {
            // The body is form-encoded with each value URL-encoded. If any encode call throws, the
            // assignment never completes and the request is sent with the empty body.
            postData = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") + "&"
                    + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(getActivity()), "UTF-8") + "&"
                    + "institute_id=" + URLEncoder.encode(instituteId, "UTF-8") + "&"
                    + "status=" + URLEncoder.encode(type, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request runs through ServerConnector, and the result string arrives in OnResponse
        // below.
        ServerConnector cr = new ServerConnector(postData);
        cr.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String result) {
                try {
                    // Dismissal has its own try block so that a dismissal failure cannot stop the
                    // response from being processed.
                    if (dialog1 != null) {
                        dialog1.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    progress.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(result);
                    // Only code 200 changes any state; any other code, or a result that cannot be
                    // parsed, leaves the icon, database and listener untouched with no message
                    // shown.
                    if (object.getInt("Code") == 200) {
                        // This runs before the flip, so insertlikeInDb stores the negated old
                        // value, which is the new state. Liking takes is_like from false to true
                        // and writes "true". Unliking writes "false" and then deletes the row two
                        // steps later, so a row stays only for liked institutes.
                        insertlikeInDb(bean);
                        Data.is_like = !Data.is_like;
                        if (Data.is_like)
                            likeimg.setImageResource(R.drawable.fav_h);
                        else {
                            likeimg.setImageResource(R.drawable.fav);
                            deleteUserDataFromDb(instituteId);
                        }
                        // The listener, the broadcast and the server's message all follow the
                        // flip, so each of them sees the updated Data.
                        Likelistner.likeUpdate(Data);
                        updateBroadcast();
                        String msg = object.getString("Message");
                        AppUtils.toast(getActivity(), msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cr.execute(AppUtils.LikeInstitute);
    }

    /**
     * Called only when an institute is unliked. The database is closed only when the delete
     * succeeds.
     */
    public void deleteUserDataFromDb(String instituteId) {
        try {
            DbManager.getInstance().openDatabase();
            // Deletes every InstitutesInfo row whose institute_id equals instituteId.
            DbManager.getInstance().delete("InstitutesInfo", "institute_id", instituteId);
            DbManager.getInstance().closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The broadcast carries no extras, so receivers of "updateInstituteFav" learn only that
     * favourites changed and must reload them.
     */
    public void updateBroadcast() {
        Intent in = new Intent("updateInstituteFav");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(in);
    }

    public void insertlikeInDb(InstituteDetail  institutesBeans) {
        try {
            DbManager.getInstance().openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("institute_id", institutesBeans.id);
            cv.put("institute_name", institutesBeans.name);
            cv.put("institute_image", institutesBeans.institute_image);
            cv.put("address", institutesBeans.address);
            // Stores the opposite of the bean's current is_like, because the caller writes this
            // row before flipping the flag.
            cv.put("islike", "" + !institutesBeans.is_like);
            DbManager.getInstance().replace("InstitutesInfo", cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing sits in finally, so the database is closed even when building or writing the
            // row throws.
            DbManager.getInstance().closeDatabase();
        }
    }


    /**
     * Only swaps the data object; views already bound keep showing the old values until setUpView
     * runs again.
     */
    public void updateData(InstituteDetail aboutData) {
        this.Data = aboutData;
    }

    /**
     * Implemented by whoever calls setListner and receives the updated detail after the server
     * confirms a favourite change.
     */
    public interface LikeUpdate {
        public void likeUpdate(InstituteDetail bean);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Releases the adapter's loaders when the view is destroyed; a new adapter is created
            // the next time setUpView runs.
            adapter.releaseLoaders();
        }
    }
}
