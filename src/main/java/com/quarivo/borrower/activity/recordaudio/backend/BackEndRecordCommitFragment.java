/*
 * Shows a finished background recording with playback controls and lets the user either record
 * again or upload it. initViews wires the views into a RecordPlayViewController that drives
 * playback, and the retry, upload, back and destroy paths each stop or release that player. On
 * Wi-Fi an upload starts at once; on other networks a confirm dialog offers uploading now or a
 * deferred not-now route. doRecordCommitInternal maps the current aid type to an upload parameter
 * type, builds the upload helper and routes its completion callback to navigation or a failure
 * dialog.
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
import com.quarivo.borrower.activity.recordaudio.dialogs.RecordRetryConfirmDialog;
import com.quarivo.borrower.activity.recordaudio.dialogs.RecordUploadConfirmDialog;
import com.quarivo.borrower.activity.recordaudio.dialogs.RecordUploadFailureDialog;
import com.quarivo.borrower.activity.recordaudio.dialogs.RecordUploadNotnowDialog;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioAidType;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioFragmentTag;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFileManager;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordRelationListener;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordUploadOosHelper;
import com.quarivo.borrower.activity.recordaudio.players.RecordPlayViewController;
import com.quarivo.dto.entity.UserCaseRecordParamType;
import com.quarivo.dtovue.ParamAidRecordAudio;
import com.quarivo.utils.CommonUtils;

import java.io.File;

/*
 *
 *              后台录音
 *              录音制作完毕
 *              开始上传
 * */
public class BackEndRecordCommitFragment extends BaseFragment {

    @Nullable
    private TextView vfileTotal;

    @Nullable
    private TextView vfileProgress;

    @Nullable
    private TextView vfileSize;

    @Nullable
    private TextView vstepName;

    @Nullable
    private SeekBar vseeker;

    @Nullable
    private ImageView vplayer;

    @Nullable
    private ImageView vretry;

    @Nullable
    private ImageView vcommit;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recordaudio_backend_commit, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The header back box returns to the web fragment and then releases the player entirely rather
     * than just stopping it, since this screen is being left.
     */
    @Override
    protected void initHeader() {
        super.initHeader();
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordAudioFragmentHelper.navbackFragmentWeb(getActivity());
                if (null != controller) {
                    controller.releaseMediaPlayer();
                }
            }
        });
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        vfileSize = view.findViewById(R.id.vfile_size);

        vstepName = view.findViewById(R.id.vstep_name);

        vseeker = view.findViewById(R.id.vseeker);

        vfileProgress = view.findViewById(R.id.vfile_progress);

        vfileTotal = view.findViewById(R.id.vfile_total);

        vretry = view.findViewById(R.id.vretry);

        vplayer = view.findViewById(R.id.vplayer);

        vcommit = view.findViewById(R.id.vcommit);


        // Called only after every view is looked up, because the controller and the click
        // listeners need those views.
        bindViewEvents();
    }

    @Override
    public void onDestroy() {
        // Stops playback before the base teardown so audio does not continue after the fragment is
        // gone.
        doStopMediaPlayer();
        super.onDestroy();
    }

    /**
     * Created in bindViewEvents and null until then, which is why every caller checks it.
     */
    @Nullable
    RecordPlayViewController controller = null;


    private void bindViewEvents() {
        // Hands the seek bar, play button and the three text views to the controller, then renders
        // them once; playback state lives in the controller from here on.
        controller = new RecordPlayViewController(getActivity());
        controller.setSeekBar(vseeker);
        controller.setVplayer(vplayer);
        controller.setVprogress(vfileProgress);
        controller.setVsize(vfileSize);
        controller.setVtotal(vfileTotal);
        controller.doRender();

        vretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRecordRetry();
            }
        });

        vcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRecordCommit();
            }
        });
    }

    /**
     * Only stops the player; unlike the back-box path it does not release it.
     */
    private void doStopMediaPlayer() {
        if (null != controller) {
            controller.doStop();
        }
    }


    //重新录制
    private void doRecordRetry() {
        // Re-recording only happens after confirmation; cancel does nothing further, and on commit
        // playback is stopped before the retry fragment replaces this one with no arguments.
        final RecordRetryConfirmDialog confirmDialog = new RecordRetryConfirmDialog(getActivity());
        confirmDialog.show();
        confirmDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        confirmDialog.setOnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doStopMediaPlayer();
                RecordAudioFragmentHelper.replaceRecordFragment(getActivity(), EnumRecordAudioFragmentTag.BackEndRetryFragment, null);
            }
        });
    }


    private void doRecordCommit() {
        // Wi-Fi uploads immediately without asking; on any other connection the user must choose
        // between uploading now, cancelling, or the not-now route.
        if (CommonUtils.isWifi(getActivity())) {
            doRecordCommitInternal(false, null);
        } else {
            final RecordUploadConfirmDialog uploadConfirmDialog = new RecordUploadConfirmDialog(getActivity());
            uploadConfirmDialog.show();
            uploadConfirmDialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            uploadConfirmDialog.setOnCommitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doRecordCommitInternal(false, null);
                }
            });
            uploadConfirmDialog.setOnCommitNotnowListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The not-now prompt is wrapped in a task that doRecordCommitInternal runs
                    // only after doRelationNotnow completes, so the dialog appears once that call
                    // finishes; its commit returns to the previous fragment.
                    final Runnable notNowTask = new Runnable() {
                        @Override
                        public void run() {
                            final RecordUploadNotnowDialog dialog = new RecordUploadNotnowDialog(getActivity());
                            dialog.show();
                            dialog.setOnCommitListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RecordAudioFragmentHelper.navbackFragment(getActivity());
                                }
                            });
                        }
                    };
                    doRecordCommitInternal(true, notNowTask);
                }
            });
        }
    }

    /**
     * isNot selects the not-now path, where task runs after completion; with isNot false the task
     * is ignored.
     */
    private void doRecordCommitInternal(boolean isNot, final Runnable task) {
        // Playback is stopped before the file is handed to the uploader, so the preview is not
        // playing during the upload.
        doStopMediaPlayer();
        final File recordFile = RecordAudioFragmentHelper.getRecordFile();
        final EnumRecordAudioAidType enumRecordAudioAidType = RecordAudioFragmentHelper.getEnumRecordAudioAidType();

        final UserCaseRecordParamType paramType;
        // The four forced or optional baifang types, with or without ending, map to TYPE_BAIFANG,
        // while the two supplement types map to TYPE_OPTION_BAIFANG; for example
        // TYPE_SUPPLYMENT_RECORD_SHANGMEN yields TYPE_OPTION_BAIFANG.
        if (EnumRecordAudioAidType.TYPE_FORCE_RECORD_BAIFANG == enumRecordAudioAidType) {
            paramType = UserCaseRecordParamType.TYPE_BAIFANG;
        } else if (EnumRecordAudioAidType.TYPE_FORCE_RECORD_BAIFANG_ENDING == enumRecordAudioAidType) {
            paramType = UserCaseRecordParamType.TYPE_BAIFANG;
        } else if (EnumRecordAudioAidType.TYPE_OPTION_RECORD_BAIFANG == enumRecordAudioAidType) {
            paramType = UserCaseRecordParamType.TYPE_BAIFANG;
        } else if (EnumRecordAudioAidType.TYPE_OPTION_RECORD_BAIFANG_ENDING == enumRecordAudioAidType) {
            paramType = UserCaseRecordParamType.TYPE_BAIFANG;
        } else if (EnumRecordAudioAidType.TYPE_SUPPLYMENT_RECORD_SHANGMEN == enumRecordAudioAidType) {
            paramType = UserCaseRecordParamType.TYPE_OPTION_BAIFANG;
        } else if (EnumRecordAudioAidType.TYPE_SUPPLYMENT_RECORD_BAIFANG_ENDING == enumRecordAudioAidType) {
            paramType = UserCaseRecordParamType.TYPE_OPTION_BAIFANG;
        } else {
            paramType = null;
        }

        // Any other aid type leaves paramType null, so the user is warned and nothing is uploaded
        // or related.
        if (null == paramType) {
            CommonUtils.toast("出现了不支持的访问方式aidType");
            return;
        }

        // Upload metadata is read from the recorded file and passed to the helper together with
        // the file and the mapped type.
        final ParamAidRecordAudio param = RecordAudioFileManager.fromCompressedFile(recordFile);
        final RecordUploadOosHelper uploadOosHelper = new RecordUploadOosHelper(getActivity(), recordFile, paramType, param);
        if (isNot) {
            uploadOosHelper.setRecordRelationListener(new RecordRelationListener() {
                @Override
                public void onCompleted(boolean isOk) {
                    // The not-now task runs whether or not isOk is true, but only while the
                    // activity exists and is not finishing, since getActivity() returns null once
                    // the fragment is detached.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (null != task) {
                            task.run();
                        }
                    }
                }
            });
            uploadOosHelper.doRelationNotnow();
        } else {
            uploadOosHelper.setRecordRelationListener(new RecordRelationListener() {
                @Override
                public void onCompleted(boolean isOk) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // Success goes back to the previous fragment; failure shows a dialog that
                        // leads back to the web fragment instead.
                        if (isOk) {
                            RecordAudioFragmentHelper.navbackFragment(getActivity());
                        } else {
                            doRecordUploadFailure();
                        }
                    }
                }
            });
            uploadOosHelper.doUploadAndRelation();
        }
    }


    /**
     * The failure dialog's commit action returns to the web fragment, as the back box does.
     */
    private void doRecordUploadFailure() {
        final RecordUploadFailureDialog dialog = new RecordUploadFailureDialog(getActivity());
        dialog.show();
        dialog.setOnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordAudioFragmentHelper.navbackFragmentWeb(getActivity());
            }
        });
    }
}
