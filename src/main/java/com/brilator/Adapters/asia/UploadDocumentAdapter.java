/*
 * Binds each document's name and upload state into a row, choosing a tick or an upload arrow icon.
 * Taps on the title, the icon or the row view all call onItemClick, so the host decides what to do
 * from the position and the tapped view. Rows come from the list given to the constructor or to
 * updateList.
 */
package com.brilator.Adapters.asia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.CountryOfStudyData;
import com.brilator.Models.UploadDocumentData;
import com.brilator.R;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the required documents. The title and the upload icon both report their position to the
 * list's listener, and the icon shows whether each document is uploaded.
 */
public class UploadDocumentAdapter extends RecyclerView.Adapter<UploadDocumentAdapter.MyViewHolder> {

    /**
     * Each list has its own listener. It must be set before any row is tapped, or the click throws
     * NullPointerException.
     */
    private ClickListener clickListener;
    HashMap<String, String> user;
    CountryOfStudyData notificationData;
    Activity activity;
    private List<UploadDocumentData> documentList;
    CountryOfStudyListener notificationAdapterListener;
    String action = "";
    ProgressDialog progressDialog;

    public UploadDocumentAdapter(Activity activity, List<UploadDocumentData> documentList) {
        this.activity = activity;
        this.documentList = documentList;
        this.user = user;
    }

    public void updateList(List<UploadDocumentData> list) {
        // The caller's list is kept by reference, so after changing its items the caller must call
        // updateList or another notify for the rows to redraw.
        documentList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(UploadDocumentAdapter.MyViewHolder holder, final int position) {
        final UploadDocumentData data = documentList.get(position);
        try {
            holder.titleTxt.setText(data.getDocumentName());
            // Title and icon report the same position; the listener can tell them apart only by
            // the view passed in.
            holder.titleTxt.setOnClickListener(view -> clickListener.onItemClick(position, view));
            holder.uploadDoc.setOnClickListener(view -> clickListener.onItemClick(position, view));

            // Both branches set the icon, since a recycled row could otherwise keep the tick from
            // a document bound to it before.
            if (data.isUploaded()) {
                holder.uploadDoc.setImageResource(R.drawable.tick);
            } else {
                holder.uploadDoc.setImageResource(R.drawable.upload_arrow);
            }

        } catch (Exception e) {
            // A bind failure is only printed and the row keeps what was set before it.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return documentList.size();
    }

    @Override
    public UploadDocumentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.upload_document_item_row, parent, false);
        return new UploadDocumentAdapter.MyViewHolder(itemView);
    }

    public void setOnItemClickListener(UploadDocumentAdapter.ClickListener clickListener) {
        // Unlike the static listeners in the other adapters, this one belongs to this adapter
        // instance only.
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    public interface CountryOfStudyListener {
        void updateListItem();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView titleTxt;
        ImageView uploadDoc;
        CardView mainCardLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            titleTxt = itemView.findViewById(R.id.titleTxt);
            uploadDoc = itemView.findViewById(R.id.uploadDoc);
            mainCardLayout = itemView.findViewById(R.id.mainCardLayout);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, when the row has
            // no current adapter position, so the listener may receive -1.
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves long presses unconsumed; onItemLongClick is never called from
            // here.
            return false;
        }
    }
}
