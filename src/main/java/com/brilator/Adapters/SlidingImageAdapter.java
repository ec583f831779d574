/*
 * Supplies one page per BannerModel to a ViewPager. instantiateItem inflates the page and loads
 * the banner picture with Picasso when there is a URL. It also makes a tap open the link URL
 * through AppUtils.openLinkInWeb, adds the page to the container and returns the page view itself
 * as the page's key. destroyItem removes that same view, and isViewFromObject matches by identity,
 * which works because the key and the view are one object.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.brilator.Models.BannerModel;
import com.brilator.R;
import com.brilator.Utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The banner pages of the organisation home: each shows its picture, and a tap opens its link.
 */
public class SlidingImageAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<BannerModel> banners;

    public SlidingImageAdapter(Context context, ArrayList<BannerModel> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
        ImageView imageView = page.findViewById(R.id.iv_banner);
        final BannerModel banner = banners.get(position);
        // With no banner URL the image view keeps what the layout gives it; a failed load shows
        // ic_error.
        if (!TextUtils.isEmpty(banner.getBanner_url())) {
            Picasso.with(context).load(banner.getBanner_url()).error(R.drawable.ic_error).into(imageView);
        }
        page.setOnClickListener(v -> {
            // Checked at tap time, so a banner without a link still shows but a tap on it does
            // nothing.
            if (!TextUtils.isEmpty(banner.getLink_url())) {
                AppUtils.openLinkInWeb(banner.getLink_url());
            }
        });
        // A PagerAdapter must add the page to the container itself, which is why inflate was
        // called without attaching.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast holds because instantiateItem returned the page view as its key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
