/*
 * Shows a list of FileInfo entries as rows with a title and a checkbox, and keeps each entry's
 * IS_SELECTED flag in step with its checkbox. The constructor stores the caller's list reference,
 * so selection changes are written straight into the caller's FileInfo objects. After each change
 * the row position and new state go to the Onclick listener given through setListener. setListener
 * must be called before any row is bound, because the check handler calls the listener without a
 * null test.
 */
package com.brilator.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Models.FileInfo;
import com.brilator.R;

import java.util.ArrayList;

public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.ViewHolder> {
    private Onclick listner;
    private Context context;
    private ArrayList<FileInfo> fileInfoArrayList;
    private final int MAX_FILE_LIMIT = 18;
    private int MAX_DOC_SELECTABLE;

    // Provide a suitable constructor (depends on the kind of dataset)
    public DocumentListAdapter(Context context, ArrayList<FileInfo> _fileInfoArrayList, int MAX_DOC_SELECTABLE) {
        this.context = context;
        this.fileInfoArrayList = _fileInfoArrayList;
        this.MAX_DOC_SELECTABLE =MAX_DOC_SELECTABLE;
    }

    ;

    public void setListener(Onclick listner) {
        this.listner = listner;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DocumentListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.institute_row_item, parent, false);
        DocumentListAdapter.ViewHolder vh = new DocumentListAdapter.ViewHolder(view);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.titleTxt.setText(fileInfoArrayList.get(position).NAME);
        // The handler is installed before the checkbox is set from IS_SELECTED below. So when a
        // recycled row's box is in the other state, setChecked fires this handler for the new
        // position. For example, a checked box rebound to position 5, whose entry is unselected,
        // calls addSelection(5, false) during binding.
        viewHolder.selection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton group, boolean isChecked) {
                // Uses the position captured at bind time and reads the entry again on each
                // change.
                FileInfo fInfo = fileInfoArrayList.get(position);
                if (isChecked) {
                    fInfo.IS_SELECTED = true;
                    // Puts the same object back at the same index, so the list's contents stay as
                    // they were; only the flag on fInfo changed.
                    fileInfoArrayList.set(position, fInfo);
                    listner.addSelection(position, true);
                } else {


                    fInfo.IS_SELECTED = false;
                    fileInfoArrayList.set(position, fInfo);
                    listner.addSelection(position, false);
                }

            }

        });

        // Sets the box from the stored flag on every bind, because a recycled holder still shows
        // the check state of the row it showed before.
        if (fileInfoArrayList.get(position).IS_SELECTED) {
            viewHolder.selection.setChecked(true);
        } else {
            viewHolder.selection.setChecked(false);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return fileInfoArrayList.size();
    }

    /**
     * Finds the title and checkbox once per inflated row, so binding does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTxt;
        CheckBox selection;


        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            titleTxt = itemLayoutView.findViewById(R.id.titleTxt);
            selection = itemLayoutView.findViewById(R.id.checkbox);

        }
    }

    /**
     * Receives the adapter index of the row and the checkbox's new state.
     */
    public interface Onclick {
        void addSelection(int position, boolean isSelected);
    }

    /**
     * Scans the whole list and counts the entries whose IS_SELECTED is true; an empty list gives
     * 0.
     */
    private int countSelectedItems() {
        int selectedCount = 0;
        for (int index = 0; index < fileInfoArrayList.size(); index++) {
            if (fileInfoArrayList.get(index).IS_SELECTED) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

}
