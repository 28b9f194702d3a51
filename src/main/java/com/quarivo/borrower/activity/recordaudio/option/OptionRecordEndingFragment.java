/*
 * Shows the finishing visit recording for the current record. Once the activity exists, a
 * background thread queries the stored recordings and keeps the first one. Back on the UI thread,
 * it either binds a playback panel to that recording or, when none was found, swaps in the supply
 * entry page. The panel controller is created only after that query, so every path that stops
 * playback first checks it for null. Leaving by the back button, destroying the fragment and
 * asking to re-record each stop playback first.
 */
package com.quarivo.borrower.activity.recordaudio.option;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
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
import com.quarivo.borrower.activity.recordaudio.backend.FileRecordBean;
import com.quarivo.borrower.activity.recordaudio.dialogs.RecordRetryConfirmDialog;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioFragmentTag;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFileManager;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.players.OnRecordPlayListener;
import com.quarivo.borrower.activity.recordaudio.players.RecordEndingPlayViewController;
import com.quarivo.dialogs.LoadingDialog;

import java.util.List;

/**
 * 收尾录音
 */
public class OptionRecordEndingFragment extends BaseFragment {
    /**
     * Playback panel views, looked up in initViews and handed to the controller in bindViewEvents,
     * which runs only after the query finds a recording.
     */
    private TextView vfileSizeBaifang;
    private SeekBar vseekerBaifang;
    private TextView vfileProgressBaifang;
    private TextView vfileTotalBaifang;
    private ImageView vretry;
    private ImageView vplayer;

    /**
     * Stays null until a recording is found, so releaseAllMediaPlayer must tolerate null;
     * bindViewEvents builds a new controller each time it runs.
     */
    RecordEndingPlayViewController controllerBaifang = null;
    /**
     * Written by the query thread from the first returned record. It is left unchanged (null at
     * first) when the query returns null or an empty list, which the callback reads as no local
     * recording.
     */
    FileRecordBean beanOption;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recordaudio_option_ending, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /**
         * 查询相关录音
         */
        doSearchAudio();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("完成拜访录音");
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates first and then stops playback; the stop does nothing when no recording
                // was found, because the controller is still null.
                RecordAudioFragmentHelper.navbackFragment(getActivity());
                releaseAllMediaPlayer();
            }
        });
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        vfileSizeBaifang = view.findViewById(R.id.vfile_size_baifang);
        vseekerBaifang = view.findViewById(R.id.vseeker_baifang);
        vfileProgressBaifang = view.findViewById(R.id.vfile_progress_baifang);
        vfileTotalBaifang = view.findViewById(R.id.vfile_total_baifang);
        vretry = view.findViewById(R.id.vretry);
        vplayer = view.findViewById(R.id.vplayer);
    }

    @Override
    public void onDestroy() {
        // Stops playback before the base teardown so it does not go on after the page is
        // destroyed.
        releaseAllMediaPlayer();
        super.onDestroy();
    }

    private void bindViewEvents() {
        /**
         * 面板
         */
        controllerBaifang = new RecordEndingPlayViewController(getActivity());
        // All setters run before doRender, so the render sees the recording and every view.
        controllerBaifang.setFileRecordBean(beanOption);
        controllerBaifang.setSeekBar(vseekerBaifang);
        controllerBaifang.setVplayer(vplayer);
        controllerBaifang.setVprogress(vfileProgressBaifang);
        controllerBaifang.setVsize(vfileSizeBaifang);
        controllerBaifang.setVtotal(vfileTotalBaifang);
        controllerBaifang.doRender();
        // Every playback callback is empty, so the page reacts to no start or stop event.
        controllerBaifang.setOnRecordPlayListener(new OnRecordPlayListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPreStart() {

            }

            @Override
            public void onPreStop() {

            }
        });
        vretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRecordRetry();
            }
        });
    }

    private void releaseAllMediaPlayer() {
        // Null before the query ends and whenever no recording was found, so the stop is skipped
        // then.
        if (null != controllerBaifang) {
            controllerBaifang.doStop();
        }
    }

    /**
     * 重录
     */
    private void doRecordRetry() {
        // Playback is stopped before the confirm dialog appears and stays stopped even if the user
        // cancels.
        releaseAllMediaPlayer();
        RecordRetryConfirmDialog dialog = new RecordRetryConfirmDialog(getActivity());
        dialog.setContentText("已上传的录音将会被覆盖。\n确定要重新录制吗?");
        dialog.show();
        // The cancel handler is empty, so only the commit handler below navigates away.
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setOnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the retry page through the shared helper with no data passed.
                RecordAudioFragmentHelper.replaceRecordFragment(getActivity(), EnumRecordAudioFragmentTag.BackEndRetryFragment, null);
            }
        });
    }


    /**
     * Runs the recording query off the UI thread with a loading dialog shown meanwhile; the
     * callback runs on the UI thread only while the activity is still alive.
     */
    class SearchAudioTask extends Thread {
        LoadingDialog loadingDialog = null;

        /**
         * Must be set before start(), since run() reads the callback once the query ends.
         */
        public void setCallback(Runnable callback) {
            this.callback = callback;
        }

        Runnable callback;

        @Override
        public synchronized void start() {
            super.start();
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
        }

        @Override
        public void run() {
            super.run();
            // Queries with the page's original record parameters; this blocks the worker thread,
            // not the UI.
            List<FileRecordBean> beans = RecordAudioFileManager.doQueryBeansBaifang(RecordAudioFragmentHelper.getOriginRecordParam());
            // Read once: the fragment can be detached at any moment on this thread.
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // Only the first record is kept; a null or empty result leaves beanOption as it
                // was.
                if ((null != beans) && (beans.size() > 0)) {
                    beanOption = beans.get(0);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the loader before running the callback, which may replace this
                        // fragment.
                        loadingDialog.dismiss();
                        if (null != callback) {
                            callback.run();
                        }
                    }
                });
            } else {
                // The page was left during the query: only the dialog is closed, while its window
                // is still there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismissIfAttached();
                    }
                });
            }
        }
    }

    private void doSearchAudio() {
        // Each call makes a new thread; its callback decides between binding the panel and leaving
        // for the supply entry page.
        SearchAudioTask task = new SearchAudioTask();
        task.setCallback(new Runnable() {
            @Override
            public void run() {
                // Example: a query that returns an empty list leaves beanOption null, so the
                // supply entry page replaces this one.
                if (beanOption == null) {
                    //本地没有录音文件
                    RecordAudioFragmentHelper.replaceRecordFragment(getActivity(), EnumRecordAudioFragmentTag.SupplyEntryFragment, null);
                } else {
                    bindViewEvents();
                }
            }
        });
        task.start();
    }
}
