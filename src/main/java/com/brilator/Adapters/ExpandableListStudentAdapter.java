/*
 * Backs an ExpandableListView with MenuModelStudent headers as groups and, as children, the
 * sub-menu list stored in childList under each header object. Group and child rows share bind for
 * the name and icon, and group rows also get a background from isSelected. updateData replaces
 * only the header list; the child map stays as built, so a new header finds its children only if
 * it is equal (by equals and hashCode) to a key already in the map.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilator.Models.MenuModelStudent;
import com.brilator.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

/**
 * The student's drawer menu: one group per header, with its sub-menus as children. A header
 * without sub-menus maps to null in the child map. The selected header is highlighted.
 */
public class ExpandableListStudentAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<MenuModelStudent> headerList;
    private HashMap<MenuModelStudent, List<MenuModelStudent>> childList;

    public ExpandableListStudentAdapter(Context context, List<MenuModelStudent> headerList,
                                        HashMap<MenuModelStudent, List<MenuModelStudent>> childList) {
        this.context = context;
        this.headerList = headerList;
        this.childList = childList;
    }

    /** Takes the headers again (with their selection) and redraws the list. */
    public void updateData(List<MenuModelStudent> headerList) {
        this.headerList = headerList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return headerList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header mapped to null, or not in the map at all, reports 0 children, so its group has
        // nothing to expand.
        List<MenuModelStudent> children = childList.get(headerList.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public MenuModelStudent getGroup(int groupPosition) {
        return headerList.get(groupPosition);
    }

    @Override
    public MenuModelStudent getChild(int groupPosition, int childPosition) {
        // The list view asks only for positions below getChildrenCount, so the list found here is
        // non-null.
        return childList.get(headerList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; with hasStableIds false, the list does not match rows by id
        // when the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group_student, parent, false);
        }
        MenuModelStudent model = getGroup(groupPosition);
        bind(convertView, model);
        // The background is set on both branches because group views are reused and would
        // otherwise keep an old highlight.
        convertView.setBackgroundColor(model.isSelected()
                ? context.getResources().getColor(R.color.menu_selected_bg) : Color.TRANSPARENT);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_student, parent, false);
        }
        bind(convertView, getChild(groupPosition, childPosition));
        return convertView;
    }

    private void bind(View view, MenuModelStudent model) {
        TextView name = (TextView) view.findViewById(R.id.menuName);
        ImageView icon = (ImageView) view.findViewById(R.id.menuIcon);
        name.setText(model.getMenuName());
        // A null or empty icon shows the built-in menu_icon; a URL that fails to load also ends on
        // menu_icon through error().
        if (model.getIcon() != null && !"".equals(model.getIcon())) {
            Picasso.with(context).load(model.getIcon()).error(R.drawable.menu_icon).into(icon);
        } else {
            icon.setImageResource(R.drawable.menu_icon);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on sub-menu rows reach the list's child click listener.
        return true;
    }
}
