/*
 * Owns the app's single audio recording session and the draggable overlay that shows it.
 * doStartRecord creates the output file, builds and starts a MediaRecorder, shows the overlay and
 * starts a backend timer thread. That thread reports back through onProgress, which updates the
 * overlay time and forwards progress to every registered listener. doStopRecord, recorder errors
 * and the automatic stop at maximum length all go through releaseMediaRecord, which ends the timer
 * and the recorder and clears both fields so the next start can run. setDragRecordView must be
 * called first, since the activity, overlay views and UI handler all come from it.
 */
package com.quarivo.borrower.activity.recordaudio.players;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.backend.ThreadBackendRecord;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioAidType;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioFragmentTag;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFileManager;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioHelper;
import com.quarivo.dtovue.ParamAidRecordAudio;
import com.quarivo.utils.CommonUtils;
import com.quarivo.view.DragRecordView;

import java.io.File;
import java.util.ArrayList;

/**
 * 录音上浮控制
 */
public class RecordDragViewController implements ThreadBackendRecord.OnBackendRecordListener {
    /**
     * Eagerly created singleton whose state outlives any one page, so every screen sees the same
     * recorder and timer.
     */
    private static RecordDragViewController instance = new RecordDragViewController();
    /**
     * 录音拖拽浮层
     */
    private TextView vdragtitle;
    private ImageView vdragicon;
    private TextView vdragtime;
    private DragRecordView vdragRecordView;

    /**
     * Set by a successful start and cleared on release; isRunning and getStartTime fall back to
     * false and 0 while it is null.
     */
    private ThreadBackendRecord threadBackendRecord;
    /**
     * Created in setDragRecordView; the overlay setters post to it and do nothing while it is
     * null.
     */
    private Handler uihandler = null;
    private Activity activity;

    /**
     * Non-null means a session is in progress, so doStartRecord ignores further starts until
     * releaseMediaRecord clears it.
     */
    MediaRecorder mediaRecorder;

    private OnMediaRecordCompleteListener completeListener;

    public void setCompleteListener(OnMediaRecordCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    private RecordDragViewController() {

    }

    /**
     * 录音监听器
     */
    private ArrayList<ThreadBackendRecord.OnBackendRecordListener> backendRecordListenerList = new ArrayList<ThreadBackendRecord.OnBackendRecordListener>();

    /**
     * Null and already registered listeners are ignored, so adding one twice still notifies it
     * once.
     */
    public synchronized void addOnBackendRecordListener(ThreadBackendRecord.OnBackendRecordListener backendRecordListener) {
        if ((null != backendRecordListener) && !backendRecordListenerList.contains(backendRecordListener)) {
            backendRecordListenerList.add(backendRecordListener);
        }
    }

    public synchronized void removeOnBackendRecordListener(ThreadBackendRecord.OnBackendRecordListener backendRecordListener) {
        if (null != backendRecordListener) {
            backendRecordListenerList.remove(backendRecordListener);
        }
    }

    /**
     * Synchronized with add and remove, so callers on other threads wait until the loop ends.
     */
    private synchronized void notifyAllBackendRecordListener(boolean complete, long duration) {
        //通知所有录音进度监听器
        for (ThreadBackendRecord.OnBackendRecordListener listener : backendRecordListenerList) {
            listener.onProgress(complete, duration);
        }
    }

    public static RecordDragViewController getInstance() {
        return instance;
    }

    public void setDragRecordView(final Activity activity, final DragRecordView dragRecordView) {

        // Keeps the activity for permission checks and page changes, replacing any overlay given
        // earlier.
        this.activity = activity;
        this.vdragRecordView = dragRecordView;

        vdragtitle = vdragRecordView.findViewById(R.id.vdragtitle);
        vdragicon = vdragRecordView.findViewById(R.id.vdragicon);
        vdragtime = vdragRecordView.findViewById(R.id.vdragtime);

        // Bound to the calling thread's looper, so this must be called on the UI thread for the
        // posted view updates to run there.
        uihandler = new Handler();
        this.vdragRecordView.setDragRecordViewClickListener(new DragRecordView.DragRecordViewClickListener() {
            @Override
            public void onClick(DragRecordView dragRecordView, float touchx, float touchy) {
                // Routes by the current aid type: both visit types open the retry page, and any
                // other type opens the entry page.
                EnumRecordAudioAidType enumRecordAudioAidType = RecordAudioFragmentHelper.getEnumRecordAudioAidType();
                if (EnumRecordAudioAidType.TYPE_OPTION_RECORD_BAIFANG == enumRecordAudioAidType) {
                    /**
                     * 拜访录音场景，进入重录页
                     */
                    RecordAudioFragmentHelper.replaceRecordFragment(activity, EnumRecordAudioFragmentTag.BackEndRetryFragment, null);
                } else {
                    if (EnumRecordAudioAidType.TYPE_OPTION_RECORD_BAIFANG_ENDING == enumRecordAudioAidType) {
                        /**
                         * 拜访收尾录音场景，进入重录页
                         */
                        RecordAudioFragmentHelper.replaceRecordFragment(activity, EnumRecordAudioFragmentTag.BackEndRetryFragment, null);
                    } else {
                        /**
                         * 其他场景，进入录音入口页
                         */
                        RecordAudioFragmentHelper.replaceRecordFragment(activity, EnumRecordAudioFragmentTag.BackEndEntryFragment, null);
                    }
                }
            }
        });
    }

    public void setDragTitle(final String title) {
        // Before setDragRecordView there is no handler or view, so the title is dropped rather
        // than queued.
        if ((null != uihandler) && (null != vdragtitle)) {
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != vdragtitle) {
                        vdragtitle.setText(title);
                    }
                }
            });
        }
    }

    public void setDragTime(final String time) {
        // As with the title, the time is dropped while the overlay has not been set.
        if ((null != uihandler) && (null != vdragtime)) {
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != vdragtime) {
                        vdragtime.setText(time);
                    }
                }
            });
        }
    }

    public void setVisibleDragRecordView(final boolean visible) {
        // Visibility changes are posted too, so they take effect after the caller returns.
        if ((null != uihandler) && (null != vdragRecordView)) {
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != vdragRecordView) {
                        vdragRecordView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 进度回调
     */
    @Override
    public void onProgress(boolean complete, long duration) {
        // May be called off the UI thread; the time text reaches the overlay through the UI
        // handler.
        String text = RecordAudioHelper.getRecordProgressText(duration);
        setDragTime(text);

        // On completion the recorder and timer are released before listeners are told, so
        // isRunning is already false when they run.
        if (complete) {
            //录音时间到

            /**
             * 录音达到最大时长，录音自动停止
             */
            releaseMediaRecord();

            notifyAllBackendRecordListener(complete, duration);
        } else {
            notifyAllBackendRecordListener(complete, duration);
        }
    }

    public void doStartRecord() {
        // Uses the page's original parameters as the file target.
        doStartRecord(RecordAudioFragmentHelper.getOriginRecordParam());
    }

    /**
     * 按给定参数(决定录音文件所在目录)启动录制
     */
    public void doStartRecord(ParamAidRecordAudio paramAidRecordAudio) {
        /**
         * 启动录制，同时显示拖拽浮层并启动后端计时线程
         */
        if (!RecordAudioHelper.hasRecordPermissions(activity)) {
            // Requests permission, tells the user, and returns with nothing started.
            RecordAudioHelper.requestRecordPermissions(activity, 10003);
            CommonUtils.toast("APP需要您开启录音权限");
            return;
        }

        // A start while a recorder exists does nothing, so only one file is recorded at a time.
        if (null == mediaRecorder) {
            /**
             * 发起录制标题
             */
            final File recordFile = RecordAudioFileManager.doCreateCompress(paramAidRecordAudio);
            // Stored in the helper even when null, so a later too-short stop deletes exactly this
            // file.
            RecordAudioFragmentHelper.setRecordFile(recordFile);
            if (null != vdragtitle) {
                if (null != recordFile) {
                    // Shows the case id only when a file was created; this text is set directly,
                    // not through the handler.
                    vdragtitle.setText("" + paramAidRecordAudio.caseId);
                } else {
                    vdragtitle.setText("");
                }
            }

            /**
             * 启动系统录音机
             */
            mediaRecorder = RecordAudioHelper.build(recordFile, new MediaRecorder.OnInfoListener() {
                // Info events are ignored, so nothing here reacts to the recorder's own notices.
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                }
            }, new MediaRecorder.OnErrorListener() {
                // A recorder error ends the session through releaseMediaRecord, so the next start
                // can build a new recorder.
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    /**
                     * 发生录音异常，释放录音
                     */
                    releaseMediaRecord();
                }
            });
            // The overlay and timer start only when the recorder starts; on failure doStopRecord
            // hides the overlay and clears the recorder so a retry can build a new one.
            if (RecordAudioHelper.startRecord(mediaRecorder)) {
                /**
                 * 显示移动图标
                 */
                setVisibleDragRecordView(true);

                /**
                 * 触发后端录音线程
                 */
                listenStartBackendRecord();

            } else {
                CommonUtils.toast("启动录音失败");
                doStopRecord();
            }
        }
    }

    public void doStopRecord() {
        // Hiding is posted to the UI handler, while the release below runs at once on the calling
        // thread.
        setVisibleDragRecordView(false);

        /**
         * 停止录音逻辑
         */
        releaseMediaRecord();

    }

    private void listenStartBackendRecord() {
        // The limit comes from the original page parameters even when doStartRecord was given
        // others; recordLength is in seconds.
        ParamAidRecordAudio paramAidRecordAudio = RecordAudioFragmentHelper.getOriginRecordParam();
        // Stays -1 when there are no parameters, no length or an unparsable one.
        long millis = -1;
        if (null != paramAidRecordAudio) {
            try {
                if (paramAidRecordAudio.recordLength != null) {
                    /**
                     * 录音时长配置，单位秒
                     */
                    millis = Long.parseLong(paramAidRecordAudio.recordLength);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        /**
         * 非正时长不设置最大录制时长
         */
        long maxtime = millis * 1000;
        // An existing timer is kept as it is, with its start time unchanged.
        if (null == threadBackendRecord) {
            threadBackendRecord = new ThreadBackendRecord(activity);
            // Example: recordLength "60" gives a 60000 ms limit, while "abc" or null keeps -1,
            // giving -1000, so no limit is set.
            if (maxtime > 0) {
                threadBackendRecord.setMaxTime(maxtime);
            }
            threadBackendRecord.setOnBackendRecordListener(this);
            // This start time is what RecordClickButtonController measures short recordings
            // against.
            threadBackendRecord.setStartTime(System.currentTimeMillis());
            threadBackendRecord.start();
        }
    }


    public long getStartTime() {
        if (threadBackendRecord != null) {
            return threadBackendRecord.getStartTime();
        } else {
            return 0;
        }
    }

    /**
     * Both fields end null, which lets the next doStartRecord build a fresh recorder and timer.
     */
    public void releaseMediaRecord() {
        if (null != threadBackendRecord) {
            threadBackendRecord.stopTask();
            threadBackendRecord = null;
        }
        RecordAudioHelper.stopRecord(mediaRecorder);

        mediaRecorder = null;

    }

    /**
     * Reflects the timer thread's state, not the recorder's.
     */
    public boolean isRunning() {
        /**
         * 当前是否正在录音
         */
        if (threadBackendRecord != null) {
            return threadBackendRecord.isRunning();
        } else {
            return false;
        }
    }


}
