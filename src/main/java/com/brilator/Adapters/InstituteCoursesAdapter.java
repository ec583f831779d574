/*
 * Lists an institute's courses as rows with the course name and a fee line, and opens a course
 * detail screen when a row is tapped. The course type given to the constructor applies to the
 * whole list. "crm" in any letter case opens CrmCourseDetailActivity, anything else opens
 * CourceDetailActivity, and both get the course id under the extra key "courceID". Holder creation
 * caches the parent's context, which is then used to start those activities.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.CourceDetailActivity;
import com.brilator.Activities.CrmCourseDetailActivity;
import com.brilator.Models.InstituteCourse;
import com.brilator.R;

import java.util.ArrayList;

public class InstituteCoursesAdapter extends RecyclerView.Adapter<InstituteCoursesAdapter.ViewHolder> {

    ArrayList<InstituteCourse> data;
    Context context;
    Display display;
    int height;
    LayoutInflater inflater;
    Resources resources;
    AgentAdapter.Onclick listner;

    private static final int TYPE_ITEM = 1;
    /**
     * Compared with equalsIgnoreCase on every tap, so it must be non-null by the time rows can be
     * tapped.
     */
    String courseType;

    public InstituteCoursesAdapter(Context context, ArrayList<InstituteCourse> data, String courseType) {
        this.context = context;
        this.data = data;
        this.courseType = courseType;
    }

    public void setListner(AgentAdapter.Onclick listner) {
        this.listner = listner;
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Overwrites the constructor's context; the click handlers set during binding use this
        // one.
        context = parent.getContext();

        resources = context.getResources();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        WindowManager wm1 = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        display = wm1.getDefaultDisplay();
        height = display.getHeight();


        if (viewType == TYPE_ITEM) {
            View infladedView = LayoutInflater.from(context).inflate(R.layout.courses_row_item, parent, false);
            return new InstituteCoursesAdapter.ViewHolder(infladedView);
        } else {
            throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(final InstituteCoursesAdapter.ViewHolder viewHolder, final int position) {

        try {

            // Captured as final so that the click handler opens the course bound here.
            final InstituteCourse bean = data.get(position);
            if (bean != null) {

                viewHolder.titleTxt.setText(bean.course_name);
                // A non-blank fee is wrapped in brackets. For example, application fee "100" with
                // approx "500" gives "Application Fee: 100 (Approx 500)". A blank value is
                // appended unchanged, and a null value counts as blank.
                String approx_fee = bean.approx_fee == null ? "" : bean.approx_fee;
                if (!approx_fee.trim().equalsIgnoreCase(""))
                    approx_fee = " (Approx " + approx_fee + ")";

                // The application fee is appended as it is, so "100" with no approx fee gives
                // "Application Fee: 100".
                viewHolder.subtitle.setText("Application Fee: " + bean.application_fee + approx_fee);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because of equalsIgnoreCase, "CRM" and "Crm" also open the CRM detail
                    // screen.
                    if (courseType.equalsIgnoreCase("crm")) {
                        Intent i = new Intent(context, CrmCourseDetailActivity.class);
                        i.putExtra("courceID", bean.course_id);
                        context.startActivity(i);
                    } else {
                        Intent i = new Intent(context, CourceDetailActivity.class);
                        i.putExtra("courceID", bean.course_id);
                        context.startActivity(i);
                    }
                }
            });

        } catch (Exception e) {
            // Any exception while binding is printed here. The row then keeps its recycled text
            // and may keep the click handler of the row it showed before.
            e.printStackTrace();
        }
    }

    public int getBasicItemCount() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface Onclick {
        void onclick(View v, int position);
    }

    /**
     * Holds the row views, found once at creation; binding writes only titleTxt and subtitle.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTxt, subtitle;
        ImageView imgArrow;


        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            titleTxt = (TextView) itemLayoutView.findViewById(R.id.titleTxt);
            subtitle = (TextView) itemLayoutView.findViewById(R.id.subtitle);
            imgArrow = itemLayoutView.findViewById(R.id.arrow);
        }
    }

}
