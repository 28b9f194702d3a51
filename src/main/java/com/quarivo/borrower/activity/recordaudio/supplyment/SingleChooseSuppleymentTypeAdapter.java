/*
 * Shows a vertical list of recording step types with a check image on each row and lets the user
 * tick exactly one. setFileList fills the items and a parallel list of flags. Each bind draws a
 * row from both lists and hooks a tap on the row's checker area to selectItem, which clears every
 * flag, sets the tapped one and records the chosen item; the whole list is then redrawn. The host
 * reads the choice through getSelectedItem, which stays null until a row is tapped.
 */
package com.quarivo.borrower.activity.recordaudio.supplyment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioStepName;

import java.util.ArrayList;
import java.util.List;

public class SingleChooseSuppleymentTypeAdapter extends RecyclerView.Adapter {
    /**
     * Null until setFileList runs; getItemCount treats that as an empty list.
     */
    List<EnumRecordAudioStepName> fileList = null;
    /**
     * Parallel to fileList: index i holds whether row i is ticked.
     */
    List<Boolean> checkList = new ArrayList<>();
    Context context;
    EnumRecordAudioStepName selectedItem = null;
    public SingleChooseSuppleymentTypeAdapter(Context context) {
        this.context = context;
    }

    public void setFileList(List<EnumRecordAudioStepName> fileList) {
        this.fileList = fileList;
        // Appends one false flag per item, so a fresh adapter starts with nothing ticked and
        // checkList indexes line up with fileList.
        for (int i = 0; i < this.fileList.size(); i++) {
            checkList.add(false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_recordaudio_supplement_entry_item, parent, false);
        RecyclerView.ViewHolder holder = new SingleChooseSuppleymentTypeAdapter.SingleChooseSupplymentAdapterHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SingleChooseSupplymentAdapterHolder) {
            ((SingleChooseSupplymentAdapterHolder) holder).doRender(position);
        }
    }

    @Override
    public int getItemCount() {
        if (fileList == null) {
            return 0;
        }
        return fileList.size();
    }

    public class SingleChooseSupplymentAdapterHolder extends RecyclerView.ViewHolder {
        private ImageView vchecker;
        private TextView vstepName;
        private RelativeLayout vcheckerWrapper;

        public SingleChooseSupplymentAdapterHolder(View itemView) {
            super(itemView);
            vcheckerWrapper = itemView.findViewById(R.id.vchecker_wrapper);
            vchecker = itemView.findViewById(R.id.vchecker);
            vstepName = itemView.findViewById(R.id.vstep_name);
        }

        public void initViews() {
        }

        public void doRender(int position) {
            // The listener is attached again on every bind so that it captures this row's current
            // position.
            vcheckerWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                    // Redraws all rows, not just this one, so the row that was ticked before also
                    // loses its check image.
                    notifyDataSetChanged();
                }
            });

            EnumRecordAudioStepName item = fileList.get(position);
            Boolean isChecked = checkList.get(position);
            if (isChecked) {
                vchecker.setImageResource(R.drawable.qitacailiao_xz);
            } else {
                vchecker.setImageResource(R.drawable.qitacailiao_wxz);
            }
            vstepName.setText(item.getName());
        }

    }

    /**
     * Keeps at most one flag true. With two items, tapping row 1 leaves checkList as [false, true]
     * and selectedItem as the second item.
     */
    private void selectItem(int position) {
        for (int i = 0; i < checkList.size(); i++) {
            checkList.set(i, false);
        }
        checkList.set(position, true);
        selectedItem = fileList.get(position);
    }

    public EnumRecordAudioStepName getSelectedItem() {
        return selectedItem;
    }
}
