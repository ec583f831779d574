/*
 * Fills a list view with RemarkListData rows, each showing its action title, template title,
 * remark text, add date and current city in separate text views. getView reuses a recycled row
 * when the list view hands one in. It then routes every field through setText, which also hides a
 * view whose text is null or empty so blank parts take no space. The adapter only reads the list
 * it was given.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilator.Models.RemarkListData;
import com.brilator.R;

import java.util.ArrayList;

/**
 * The earlier remarks about a scanned contact: remark, action, template, date and city. Parts
 * that are empty are hidden.
 */
public class RemarkListAdapter extends BaseAdapter {

    private final ArrayList<RemarkListData> list;
    private final Context context;

    public RemarkListAdapter(ArrayList<RemarkListData> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflated only when there is no row to recycle; otherwise the old row's views are
        // overwritten below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_remark_list, parent, false);
        }
        RemarkListData data = list.get(position);
        setText((TextView) view.findViewById(R.id.tv_remarkAction), data.getAction_title());
        setText((TextView) view.findViewById(R.id.tv_remarkTemplate), data.getTemplate_title());
        setText((TextView) view.findViewById(R.id.tv_remark), data.getRemark());
        setText((TextView) view.findViewById(R.id.tv_remarkDate), data.getAdd_date());
        setText((TextView) view.findViewById(R.id.tv_remarkCity), data.getCurrent_city());
        return view;
    }

    /**
     * Visibility is set both ways each time, because a recycled row may carry GONE from an earlier
     * remark. Example: a remark with no city hides tv_remarkCity, and the next one with a city
     * shows it again.
     */
    private void setText(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
