/*
 * Shows the visit-recording screen while a recording runs in the background, and offers a way to
 * replace it with an already saved file. initViews registers onBackendRecordListener with
 * RecordDragViewController, and onDestroy removes it. Each progress tick refreshes the
 * elapsed-time label on the UI thread. A timeout tick, or the record button's completion callback,
 * runs a CompressLoadingDialog whose runnable switches to the commit fragment. The retry button
 * stops recording and opens a file picker. atomiClickRetry is shared between that picker flow and
 * the progress listener, so a timeout that arrives while the picker is open does not also open the
 * commit screen.
 */
package com.quarivo.borrower.activity.recordaudio.backend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.dialogs.CompressLoadingDialog;
import com.quarivo.borrower.activity.recordaudio.dialogs.RecordHintDialog;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioAidType;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioFragmentTag;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioStepName;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioHelper;
import com.quarivo.borrower.activity.recordaudio.players.OnMediaRecordCompleteListener;
import com.quarivo.borrower.activity.recordaudio.players.RecordClickButtonController;
import com.quarivo.borrower.activity.recordaudio.players.RecordDragViewController;
import com.quarivo.dtovue.ParamAidRecordAudio;
import com.quarivo.utils.CommonUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 拜访录音拜访时
 */
public class BackEndRecordRetryFragment extends BaseFragment {
    private ImageView vrecordButton;
    private ImageView vretry;
    private TextView vrecordHint;
    private TextView vfile_duration;
    /**
     * Set to true when the picker opens and back to false once an item is chosen. The progress
     * callback reads it on the UI thread to decide whether to skip timeout handling.
     */
    private AtomicBoolean atomiClickRetry = new AtomicBoolean(false);

    /**
     * Created in initViews. doRecordChoose checks it for null because the picker can be reached
     * before or after that point.
     */
    RecordClickButtonController recordButtonController = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recordaudio_backend_retry, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("拜访录音");
        // Going back pops this fragment. If a recording is still running, the floating drag view
        // is shown again so the recording stays reachable from elsewhere.
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordAudioFragmentHelper.navbackFragment(getActivity());
                if (RecordDragViewController.getInstance().isRunning()) {
                    RecordDragViewController.getInstance().setVisibleDragRecordView(true);
                }
            }
        });
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        View vrecordRetryLabel = view.findViewById(R.id.vrecord_retry_label);
        vrecordButton = view.findViewById(R.id.vrecord_button);
        vrecordHint = view.findViewById(R.id.vrecord_hint);
        vretry = view.findViewById(R.id.vretry);
        vfile_duration = view.findViewById(R.id.vfile_duration);
        vrecordHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRecordHint();
            }
        });
        vretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRecordChoose();
            }
        });

        //默认拜访录音不要使用选择重录文件
        vrecordRetryLabel.setVisibility(View.INVISIBLE);
        // The hint starts hidden and is made visible only for the two visit-recording aid types
        // checked below. Any other type leaves it invisible.
        vrecordHint.setVisibility(View.INVISIBLE);
        EnumRecordAudioAidType enumRecordAudioAidType = RecordAudioFragmentHelper.getEnumRecordAudioAidType();
        if (EnumRecordAudioAidType.TYPE_FORCE_RECORD_BAIFANG == enumRecordAudioAidType) {
            //拜访录音
            vrecordRetryLabel.setVisibility(View.VISIBLE);
            vrecordHint.setVisibility(View.VISIBLE);
        } else if (EnumRecordAudioAidType.TYPE_FORCE_RECORD_BAIFANG_ENDING == enumRecordAudioAidType) {
            //拜访录音--结束前
            vrecordRetryLabel.setVisibility(View.VISIBLE);
            vrecordHint.setVisibility(View.VISIBLE);
        }
        vrecordRetryLabel.setVisibility(View.GONE);

        //设置后台监听
        RecordDragViewController.getInstance().addOnBackendRecordListener(onBackendRecordListener);


        ParamAidRecordAudio originRecordParam = RecordAudioFragmentHelper.getOriginRecordParam();
        // For a supplementary on-site recording, the step name gets a suffix marking the visit
        // step. For example, a stepName "S" becomes "S_" plus the visit step's type. The suffix is
        // applied to the object returned by deepCopy, not the one getOriginRecordParam returned.
        if (EnumRecordAudioAidType.TYPE_SUPPLYMENT_RECORD_SHANGMEN == enumRecordAudioAidType && originRecordParam != null) {
            //是补充录音时,开始节点 => 拜访录音(步骤)
            originRecordParam = originRecordParam.deepCopy();
            originRecordParam.stepName += "_" + EnumRecordAudioStepName.STEP_RECORD_BAIFANG.getType() + "";
        }
        recordButtonController = new RecordClickButtonController(getActivity(), vrecordButton);
        // The button is rendered before the parameter and completion listener are attached. The
        // controller therefore only has them for interactions after setup.
        recordButtonController.doRender();
        recordButtonController.setParamAidRecordAudio(originRecordParam);
        // When the controller reports a finished recording, the compress dialog is started. Its
        // runnable then replaces this screen with the commit fragment.
        recordButtonController.setCompleteListener(new OnMediaRecordCompleteListener() {
            @Override
            public void onComplete() {
                CompressLoadingDialog compressLoadingDialog = new CompressLoadingDialog(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        RecordAudioFragmentHelper.replaceRecordFragment(getActivity(), EnumRecordAudioFragmentTag.BackEndCommitFragment, null);
                    }
                });
                compressLoadingDialog.start();
            }
        });
    }

    /**
     * 录音说明
     */
    private void doRecordHint() {
        ParamAidRecordAudio originRecordParam = RecordAudioFragmentHelper.getOriginRecordParam();
        // A missing parameter or missing tips both end up as an empty string, so the dialog never
        // receives null text.
        String text = originRecordParam == null ? null : originRecordParam.recordTips;
        RecordHintDialog recordHintDialog = new RecordHintDialog(getActivity());
        recordHintDialog.setContentText(text == null ? "" : text);
        recordHintDialog.show();
        // The commit button gets an empty listener, so pressing it performs no extra action here.
        recordHintDialog.setOnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 选择录音
     */
    private void doRecordChoose() {
        // The flag is raised before recording stops. Any progress tick queued in the meantime then
        // skips its timeout branch instead of racing the picker to the commit screen.
        if (atomiClickRetry != null) {
            atomiClickRetry.set(true);
        }
        // Stopping the recording changes its state, so the record button is re-rendered to reflect
        // that before the picker opens.
        RecordDragViewController.getInstance().doStopRecord();
        if (recordButtonController != null) {
            recordButtonController.doRender();
        }
        BackEndRecordChooseFragmentDialog backEndRecordChooseFragmentDialog = new BackEndRecordChooseFragmentDialog(getActivity());
        backEndRecordChooseFragmentDialog.setOnItemSelectedListener(new BackEndRecordChooseFragmentDialog.OnItemSelectedListener() {
            @Override
            public void onSelected(FileRecordBean selectedItem) {
                // Cleared before the null check, so even an empty selection re-enables timeout
                // handling for later ticks.
                atomiClickRetry.set(false);
                if (selectedItem == null) {
                    CommonUtils.toast("请选择录音");
                    return;
                }
                // Stopped again in case recording was resumed while the picker was open. The
                // chosen file is then stored through the helper before switching to the commit
                // fragment.
                RecordDragViewController.getInstance().doStopRecord();
                //去提交
                RecordAudioFragmentHelper.setRecordFile(selectedItem.getFile());
                RecordAudioFragmentHelper.replaceRecordFragment(getActivity(), EnumRecordAudioFragmentTag.BackEndCommitFragment, null);
            }
        });
        backEndRecordChooseFragmentDialog.show();
    }

    @Override
    public void onDestroy() {
        // Removing before super.onDestroy stops further ticks from reaching this fragment's views.
        RecordDragViewController.getInstance().removeOnBackendRecordListener(onBackendRecordListener);
        super.onDestroy();
    }

    /**
     * Ticks may arrive from a background thread. Each one updates the duration label, then handles
     * timeout unless the picker flow has taken over.
     */
    ThreadBackendRecord.OnBackendRecordListener onBackendRecordListener = new ThreadBackendRecord.OnBackendRecordListener() {
        @Override
        public void onProgress(final boolean isTimeout, final long progress) {
            // Skips the tick if the fragment is detached or its activity is closing, since
            // runOnUiThread would need a live activity.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // progress is elapsed milliseconds since recording started, formatted by the
                    // helper.
                    String fileSize = RecordAudioHelper.getRecordProgressText(progress);
                    if (vfile_duration != null) {
                        vfile_duration.setText(fileSize);
                    }
                    if (atomiClickRetry != null && atomiClickRetry.get()) {
                        //已经点击了重录，不再做超时处理
                        return;
                    }
                    // Only a timeout tick leads anywhere. Ordinary ticks stop after updating the
                    // label.
                    if (isTimeout) {
                        CompressLoadingDialog compressLoadingDialog = new CompressLoadingDialog(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                //结束，去提交,选取录音
                                RecordAudioFragmentHelper.replaceRecordFragment(getActivity(), EnumRecordAudioFragmentTag.BackEndCommitFragment, null);
                            }
                        });
                        compressLoadingDialog.start();
                    }
                }
            });

        }
    };
}
