/*
 * Renders a list of WorkExperience entries as editable form rows in a RecyclerView, one work_exp
 * layout per entry, and fills each row's four text fields from the entry at that position. Each
 * row shows an add control, a remove control or both, chosen from its position and the list size.
 * Taps on those controls go, with the row's layout position, to the listener set through
 * setOnAddOrRemoveClickedListener. The adapter itself never changes the list, so the listener's
 * owner must add or remove entries and then notify the adapter before the controls are recomputed.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.WorkExperience;
import com.brilator.R;
import com.brilator.Utils.ViewUtil;

import java.util.List;

public class GblWorkExpAdapter extends RecyclerView.Adapter<GblWorkExpAdapter.WorkExpFormViewHolder> {

   private Context mContext;
   private List<WorkExperience> mWorkExpList;
   /**
    * Null until setOnAddOrRemoveClickedListener is called; the holder drops any tap made before
    * then.
    */
   private OnAddMoreClickedListener listener;

   public interface OnAddMoreClickedListener {
      void onAddMoreClicked(View view, int position);
      void onRemoveThisClicked(View view, int position);
   }

   public GblWorkExpAdapter(Context mContext, List<WorkExperience> mWorkExpList) {
      this.mContext = mContext;
      this.mWorkExpList = mWorkExpList;
   }

   @NonNull
   @Override
   public WorkExpFormViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

      View view;
      LayoutInflater inflater = LayoutInflater.from(mContext);

      view = inflater.inflate(R.layout.work_exp, parent, false);

      return new WorkExpFormViewHolder(view);
   }

   @Override
   public void onBindViewHolder(@NonNull WorkExpFormViewHolder holder, int position) {

      WorkExperience workExperienceInfo = mWorkExpList.get(position);

      // Each tag joins the field name to the row position, so the period field in row 2 gets
      // "etPeriod2". The tags are set on every bind because a recycled holder may come back at a
      // different position.
      holder.etEmployerName.setTag("etEmployerName" + position);
      holder.etDesignation.setTag("etDesignation" + position);
      holder.etPeriod.setTag("etPeriod" + position);
      holder.etResponsibility.setTag("etResponsibility" + position);

      ViewUtil.setText(holder.etEmployerName, workExperienceInfo.getNameOfEmployer());
      ViewUtil.setText(holder.etDesignation, workExperienceInfo.getDesignation());
      ViewUtil.setText(holder.etPeriod, workExperienceInfo.getPeriod());
      ViewUtil.setText(holder.etResponsibility, workExperienceInfo.getResponsibility());

      // Worked cases: with one entry, row 0 shows only add. With two entries, row 0 shows only
      // remove and row 1 shows both. With three, row 2 shows only remove, so the add control
      // disappears once three entries exist. Every row that is not the last one shows only remove.
      if (position == 0 && mWorkExpList.size() - 1 == 0) {
         holder.tvAddMore.setVisibility(View.VISIBLE);
         holder.tvRemoveThis.setVisibility(View.GONE);
      } else if (position == mWorkExpList.size() - 1 && position == 2) {
         holder.tvAddMore.setVisibility(View.GONE);
         holder.tvRemoveThis.setVisibility(View.VISIBLE);
      } else if (position == mWorkExpList.size() - 1 && position < 2) {
         holder.tvAddMore.setVisibility(View.VISIBLE);
         holder.tvRemoveThis.setVisibility(View.VISIBLE);
      } else {
         holder.tvAddMore.setVisibility(View.GONE);
         holder.tvRemoveThis.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public int getItemCount() {
      return mWorkExpList.size();
   }

   public void setOnAddOrRemoveClickedListener(OnAddMoreClickedListener listener) {
      this.listener = listener;
   }

   /**
    * Non-static so that onClick can read the adapter's current listener; the views are looked up
    * once here and reused across binds.
    */
   class WorkExpFormViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

      private final EditText etEmployerName;
      private final EditText etDesignation;
      private final EditText etPeriod;
      private final EditText etResponsibility;

      private final TextView tvAddMore;
      private final TextView tvRemoveThis;

      public WorkExpFormViewHolder(View itemView) {
         super(itemView);

         etEmployerName = itemView.findViewById(R.id.et_employer_name);
         etDesignation = itemView.findViewById(R.id.et_designation);
         etPeriod = itemView.findViewById(R.id.et_period);
         etResponsibility = itemView.findViewById(R.id.et_responsibility);

         tvAddMore = itemView.findViewById(R.id.tv_add_more);
         tvAddMore.setOnClickListener(this);

         tvRemoveThis = itemView.findViewById(R.id.tv_remove_this);
         tvRemoveThis.setOnClickListener(this);
      }

      @Override
      public void onClick(View v) {
         // Both controls share this handler and are told apart by view id. The position is read at
         // tap time, not captured at bind time.
         if (v.getId() == R.id.tv_add_more) {
            if (listener != null) {
               listener.onAddMoreClicked(v, getLayoutPosition());
            }
         } else if (v.getId() == R.id.tv_remove_this) {
            if (listener != null) {
               listener.onRemoveThisClicked(v, getLayoutPosition());
            }
         }
      }
   }
}
