/*
 * Lists saved recordings as a single-choice RecyclerView, where each row can expand into a small
 * player. Three pieces of per-row state are kept by position: checkList, expandList and
 * playingPosition (-1 when nothing plays). setFileList keeps the two lists the same length as
 * fileList, and doRender relies on that. Row clicks update this state and then call
 * notifyDataSetChanged so every row redraws. Playback itself goes through
 * RecordPlayAdapterController, which receives the RecyclerView, this adapter and the chosen item.
 * selectedItem holds the single checked file for callers.
 */
package com.quarivo.borrower.activity.recordaudio.backend;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioAidType;
import com.quarivo.borrower.activity.recordaudio.players.RecordPlayAdapterController;

import java.util.ArrayList;
import java.util.List;

public class SingleChooseRecordAdapter extends RecyclerView.Adapter {
    /**
     * Marks "no row playing". isAdapterPlaying compares against it.
     */
    private static final int POSITION_NO = -1;
    Activity context;
    RecyclerView recyclerView;
    List<FileRecordBean> fileList = null;
    List<Boolean> checkList = new ArrayList<Boolean>();
    List<Boolean> expandList = new ArrayList<Boolean>();
    int playingPosition = POSITION_NO;
    FileRecordBean selectedItem = null;
    RecordPlayAdapterController controller = null;

    public SingleChooseRecordAdapter(Activity context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        controller = new RecordPlayAdapterController(context);
    }

    /**
     * Starts over with one unchecked, collapsed flag per file, so lookups by position in doRender
     * stay in range, and nothing is selected.
     */
    public void setFileList(List<FileRecordBean> fileList) {
        this.fileList = fileList;
        checkList.clear();
        expandList.clear();
        selectedItem = null;
        // fileList must not be null here. Each entry gets one false flag in both lists. For
        // example, three files give checkList [false,false,false].
        for (int i = 0; i < fileList.size(); i++) {
            checkList.add(false);
            expandList.add(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears playback state and redraws only the row that was playing.
     */
    public void setPlayingPositionNo() {
        int oldPosition = playingPosition;
        playingPosition = POSITION_NO;
        notifyItemChanged(oldPosition);
    }

    public boolean isAdapterPlaying() {
        return playingPosition != POSITION_NO;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View convertView = layoutInflater.inflate(R.layout.fragment_recordaudio_backend_choose_item, parent, false);
        return new SingleChooseRecordAdapterHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SingleChooseRecordAdapterHolder) {
            ((SingleChooseRecordAdapterHolder) holder).doRender(position);
        }
    }

    @Override
    public int getItemCount() {
        return fileList == null ? 0 : fileList.size();
    }

    /**
     * Clears every check before setting one, so at most one row is ever checked. For example,
     * choosing row 2 after row 0 leaves only index 2 true.
     */
    private void selectItem(int position) {
        for (int i = 0; i < checkList.size(); i++) {
            checkList.set(i, false);
        }
        checkList.set(position, true);
        selectedItem = fileList.get(position);
    }

    private void expandItem(int position, boolean expand) {
        expandList.set(position, expand);
    }

    /**
     * Starting sets playingPosition before handing the item to the controller; stopping resets it
     * to -1. Only the tapped row is notified here, and the click handler's full refresh updates a
     * previously playing row.
     */
    private void doPlay(int position, boolean isPlay) {
        if (isPlay) {
            playingPosition = position;
            controller.doStart(recyclerView, this, position, fileList.get(position));
        } else {
            playingPosition = POSITION_NO;
            controller.doStop();
        }
        notifyItemChanged(position);
    }

    public FileRecordBean getSelectedItem() {
        return selectedItem;
    }

    public void doStopMediaPlay() {
        if (controller != null) {
            controller.doStop();
        }
    }

    public class SingleChooseRecordAdapterHolder extends RecyclerView.ViewHolder {
        private RelativeLayout vcheckerWrapper;

        private ImageView vchecker;
        private TextView vtaskId;
        private TextView vcreateTime;
        private TextView vstepName;
        private TextView vfileSize;
        private TextView vfileDuration;

        private View vplayerbox;
        private View vexpander;
        private ImageView vplayer;
        private SeekBar vseeker;
        private TextView vfile_progress;
        private TextView vfile_total;

        public SingleChooseRecordAdapterHolder(@NonNull View view) {
            super(view);
            vcheckerWrapper = view.findViewById(R.id.vchecker_wrapper);
            vchecker = view.findViewById(R.id.vchecker);
            vtaskId = view.findViewById(R.id.vtaskId);
            vcreateTime = view.findViewById(R.id.vcreateTime);
            vstepName = view.findViewById(R.id.vstep_name);
            vfileSize = view.findViewById(R.id.vfile_size);
            vfileDuration = view.findViewById(R.id.vfile_duration);
            vplayerbox = view.findViewById(R.id.vplayerbox);
            vexpander = view.findViewById(R.id.vexpander);
            vplayer = view.findViewById(R.id.vplayer);
            vseeker = view.findViewById(R.id.vseeker);
            vfile_progress = view.findViewById(R.id.vfile_progress);
            vfile_total = view.findViewById(R.id.vfile_total);
        }

        /**
         * Listeners are reattached on every bind because holders are recycled. Each closure
         * captures the position this holder currently shows.
         */
        public void doRender(final int position) {
            vcheckerWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                    notifyDataSetChanged();
                }
            });
            vexpander.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored expand flag for this row. The full refresh then shows or
                    // hides its player box.
                    expandItem(position, !expandList.get(position));
                    notifyDataSetChanged();
                }
            });
            vplayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row that is not playing starts it; tapping the playing row stops
                    // it. For example, with row 2 playing, a tap on row 5 calls doPlay(5, true).
                    // That sets playingPosition to 5, and the refresh turns row 2's icon back to
                    // play.
                    doPlay(position, playingPosition != position);
                    notifyDataSetChanged();
                }
            });

            FileRecordBean fileRecordBean = fileList.get(position);
            if (checkList.get(position)) {
                vchecker.setImageResource(R.drawable.qitacailiao_xz);
            } else {
                vchecker.setImageResource(R.drawable.qitacailiao_wxz);
            }
            if (expandList.get(position)) {
                vplayerbox.setVisibility(View.VISIBLE);
            } else {
                vplayerbox.setVisibility(View.GONE);
            }
            // getParam() must be non-null for every listed item, because its stepName and address
            // are read directly.
            vstepName.setText(EnumRecordAudioAidType.getName(fileRecordBean.getParam().stepName) + "");
            vfileSize.setText(fileRecordBean.getFileSize() + "");
            vcreateTime.setText(fileRecordBean.getFileModifyTime() + "");
            vfileDuration.setText(fileRecordBean.getDurationText() + "");
            vfile_total.setText(fileRecordBean.getDurationText() + "");
            // The seek bar's range is the duration in milliseconds, narrowed to int.
            vseeker.setMax((int) fileRecordBean.getDuration());
            vtaskId.setText(fileRecordBean.getParam().address + "");
            // Only the row matching playingPosition shows the pause icon; all others show play.
            if (playingPosition == position) {
                vplayer.setImageResource(R.drawable.icon_zanting);
            } else {
                vplayer.setImageResource(R.drawable.icon_bofang);
            }
        }

        public void initViews() {
        }
    }
}
