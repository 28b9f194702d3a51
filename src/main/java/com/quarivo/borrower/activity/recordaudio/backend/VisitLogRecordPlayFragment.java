/*
 * Plays back one recording. It inflates a layout holding a play button, a size label, a seek bar
 * and progress and total labels, then hands those views and the playback parameters to a
 * RecordPlayVisitLogController, which renders and drives them. setParamAidRecordWebPlay must be
 * called before initViews runs, because bindViewEvents passes the parameters to the controller
 * only once. Playback is stopped through releaseAllMediaPlayer in two places: when the header's
 * back button is tapped and when the fragment is destroyed.
 */
package com.quarivo.borrower.activity.recordaudio.backend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.players.RecordPlayVisitLogController;
import com.quarivo.dtovue.ParamAidRecordWebPlay;

public class VisitLogRecordPlayFragment extends BaseFragment {


    private ImageView vfile_player_shangmen;
    private TextView vfileSizeShangmen;
    private SeekBar vseekerShangmen;
    private TextView vfileProgressShangmen;
    private TextView vfileTotalShangmen;

    /**
     * Stays null unless a caller sets it. The controller gets whatever value is held here at the
     * moment bindViewEvents runs.
     */
    ParamAidRecordWebPlay paramAidRecordWebPlay = null;
    /**
     * Created in bindViewEvents and null until then, which is why releaseAllMediaPlayer checks it.
     */
    RecordPlayVisitLogController controller = null;

    public void setParamAidRecordWebPlay(ParamAidRecordWebPlay paramAidRecordWebPlay) {
        this.paramAidRecordWebPlay = paramAidRecordWebPlay;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_recordaudio_visitlog_play, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        releaseAllMediaPlayer();
        super.onDestroy();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("试听录音");
        // The handler navigates back first and then stops playback, so the sound does not keep
        // playing after the screen is left.
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordAudioFragmentHelper.navbackFragment(getActivity());
                releaseAllMediaPlayer();
            }
        });
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        vfile_player_shangmen = rootView.findViewById(R.id.vfile_player_shangmen);
        vfileSizeShangmen = rootView.findViewById(R.id.vfile_size_shangmen);
        vseekerShangmen = rootView.findViewById(R.id.vseeker_shangmen);
        vfileProgressShangmen = rootView.findViewById(R.id.vfile_progress_shangmen);
        vfileTotalShangmen = rootView.findViewById(R.id.vfile_total_shangmen);

        // Runs after every view lookup, so the controller receives the found views rather than
        // nulls.
        bindViewEvents();
    }

    private void bindViewEvents() {
        controller = new RecordPlayVisitLogController(getActivity());
        controller.setParamAidRecordWebPlay(paramAidRecordWebPlay);
        controller.setSeekBar(vseekerShangmen);
        controller.setVplayer(vfile_player_shangmen);
        controller.setVprogress(vfileProgressShangmen);
        controller.setVsize(vfileSizeShangmen);
        controller.setVtotal(vfileTotalShangmen);
        controller.doRender();
    }

    private void releaseAllMediaPlayer() {
        if (controller != null) {
            controller.doStop();
        }

    }
}
