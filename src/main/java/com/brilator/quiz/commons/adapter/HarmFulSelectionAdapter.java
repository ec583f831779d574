/*
 * Feeds a list view one row per ApplicationInfo. Each row inflates harmful_app_row and fills its
 * icon and name from the PackageManager every time the row is shown.
 */
package com.brilator.quiz.commons.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilator.R;

import java.util.List;

/**
 * Lists the installed apps that block the quiz (screen recorders), each with its icon and name.
 */
public class HarmFulSelectionAdapter extends BaseAdapter {

    private final Context context;
    private final List<ApplicationInfo> appInfos;

    public HarmFulSelectionAdapter(Context context, List<ApplicationInfo> appInfos) {
        this.context = context;
        // The list is kept by reference, so later changes the caller makes to it show once the
        // adapter is told its data changed.
        this.appInfos = appInfos;
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return appInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an app if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled below, so every field set here must be set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.harmful_app_row, parent, false);
        }
        ApplicationInfo info = appInfos.get(position);
        PackageManager pm = context.getPackageManager();
        ((ImageView) convertView.findViewById(R.id.appIcon)).setImageDrawable(info.loadIcon(pm));
        ((TextView) convertView.findViewById(R.id.appName)).setText(info.loadLabel(pm));
        return convertView;
    }
}
