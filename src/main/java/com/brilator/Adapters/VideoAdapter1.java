/*
 * Binds VideosInfo items to rows holding a YouTube thumbnail and a title. Each row's
 * YouTubeThumbnailView gets a loader through initialize, which is cached in the loaders map keyed
 * by that view. Later binds of the same recycled view reuse that loader and just set a new video
 * id, which videoId pulls out of the item's URL. Taps go to the Onclick listener set through
 * setListner, and releaseLoaders frees every cached loader when the screen goes away.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.VideosInfo;
import com.brilator.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A horizontal strip of YouTube videos, each a thumbnail and its title. A tap goes to the listener;
 * releaseLoaders lets go of the thumbnail loaders when the screen goes away.
 */
public class VideoAdapter1 extends RecyclerView.Adapter<VideoAdapter1.ViewHolder> {

    /**
     * Passed to every thumbnail view's initialize call.
     */
    private static final String KEY = "YOUR_YOUTUBE_API_KEY";

    private Context context;
    private ArrayList<VideosInfo> videos;
    private Onclick listner;
    /**
     * Keyed by view, so there is one loader per recycled thumbnail view rather than per video;
     * emptied only by releaseLoaders.
     */
    private final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> loaders = new HashMap<>();

    public VideoAdapter1(Context context, ArrayList<VideosInfo> videos) {
        this.context = context;
        this.videos = videos;
    }

    public void setListner(Onclick listner) {
        this.listner = listner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final VideosInfo video = videos.get(position);
        holder.titleTxt.setText(video.title);
        // Captured by the initialize callback below, so the first load of a new view uses this
        // item's id.
        final String videoId = videoId(video.videos_url);
        // Null until this view's initialize has succeeded; a view still initializing or whose
        // initialize failed falls to the else branch and is initialized again.
        YouTubeThumbnailLoader loader = loaders.get(holder.thumbnail);
        if (loader != null) {
            loader.setVideo(videoId);
        } else {
            holder.thumbnail.initialize(KEY, new YouTubeThumbnailView.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader thumbnailLoader) {
                    loaders.put(view, thumbnailLoader);
                    thumbnailLoader.setVideo(videoId);
                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result) {
                }
            });
        }
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // getAdapterPosition gives NO_POSITION when the row's item is no longer in the
            // adapter, and such taps are dropped.
            if (listner != null && pos != RecyclerView.NO_POSITION) {
                listner.onclick(v, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return videos == null ? 0 : videos.size();
    }

    /** Lets go of every thumbnail loader. */
    public void releaseLoaders() {
        for (YouTubeThumbnailLoader loader : loaders.values()) {
            loader.release();
        }
        // Cleared so released loaders are never reused; any later bind initializes its view
        // afresh.
        loaders.clear();
    }

    /**
     * A lookbehind finds the text after watch?v=, /videos/ or embed/ and stops at the first #, &
     * or ?, leaving the marker out of the match. Example: a URL ending in watch?v=abc123&t=10
     * gives abc123. A null URL, or one with no marker, gives an empty string.
     */
    private static String videoId(String url) {
        if (url == null) {
            return "";
        }
        Matcher matcher = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*").matcher(url);
        return matcher.find() ? matcher.group() : "";
    }

    /** A tap on a video. */
    public interface Onclick {
        void onclick(View v, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        YouTubeThumbnailView thumbnail;
        TextView titleTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (YouTubeThumbnailView) itemView.findViewById(R.id.thumbnail);
            titleTxt = (TextView) itemView.findViewById(R.id.titleTxt);
        }
    }
}
