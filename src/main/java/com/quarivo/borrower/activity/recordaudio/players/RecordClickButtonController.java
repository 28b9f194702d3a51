/*
 * Turns one image button into a start/stop toggle for the shared recording singleton. A click less
 * than three seconds after the last accepted click or last stop is refused with a toast. Otherwise
 * the singleton's running state picks start or stop. A stop under three seconds after the
 * recording's start deletes the file, while a longer one calls the completion listener. doRender
 * must run before the button responds, and setParamAidRecordAudio must run before the first start.
 */
package com.quarivo.borrower.activity.recordaudio.players;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFileManager;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioHelper;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dtovue.ParamAidRecordAudio;
import com.quarivo.utils.CommonUtils;

/**
 * 点击录音按钮开始、暂停逻辑
 */
public class RecordClickButtonController {
    ImageView recordButton;

    ParamAidRecordAudio paramAidRecordAudio;

    /**
     * Milliseconds; serves both as the click throttle window and as the shortest recording that is
     * kept.
     */
    final long MIN_DIFF_TIME = 3000;

    /**
     * 录音开始时间
     */
    long keydownTime = 0;

    /**
     * 防止快速点击
     */
    long filterBtnTime = 0;

    Activity activity;

    public RecordClickButtonController(Activity activity, ImageView recordButton) {
        this.recordButton = recordButton;
        this.activity = activity;
    }


    OnMediaRecordCompleteListener completeListener;

    public void setCompleteListener(OnMediaRecordCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setParamAidRecordAudio(ParamAidRecordAudio paramAidRecordAudio) {
        this.paramAidRecordAudio = paramAidRecordAudio;
    }

    /**
     * Also sets the icon from the singleton's state, so a recording started elsewhere shows the
     * stop icon here.
     */
    public void doRender() {
        /**
         * 录音启停点击
         */
        recordButton.setEnabled(true);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long nowtime = System.currentTimeMillis();
                // The first click is never throttled. Example: after a click accepted at 10000 ms,
                // one at 12000 is refused (2000 < 3000) and one at 13500 is accepted.
                if (filterBtnTime == 0) {
                    filterBtnTime = nowtime;
                } else {
                    /**
                     * 快速连续点击则不响应
                     */
                    if ((nowtime - filterBtnTime) < MIN_DIFF_TIME) {
                        CommonUtils.toast(ConstErrors.ERECORD_CLICK_QUICK.getMsg());
                        return;
                    }
                }
                filterBtnTime = nowtime;

                // State comes from the singleton rather than this controller, so the toggle
                // matches a recording started by another screen.
                if (RecordDragViewController.getInstance().isRunning()) {
                    doStop();
                } else {
                    doStart();
                }
            }
        });

        if (RecordDragViewController.getInstance().isRunning()) {
            /**
             * 停止
             */
            recordButton.setImageResource(R.drawable.luyin_icon_jieshu);
        } else {
            /**
             * 开始
             */
            recordButton.setImageResource(R.drawable.luyin_icon_kaishi);
        }
    }

    private void doStart() {
        // Without permission it requests it and returns, leaving the icon and the recording
        // untouched.
        if (!RecordAudioHelper.hasRecordPermissions(activity)) {
            RecordAudioHelper.requestRecordPermissions(activity, 10003);
            return;
        }
        /**
         * 启动录音管理器(按本页参数创建音频文件)，同时显示拖拽浮层
         */
        RecordDragViewController.getInstance().doStartRecord(paramAidRecordAudio);
        keydownTime = RecordDragViewController.getInstance().getStartTime();//时间重置为录音的开始时间

        recordButton.setImageResource(R.drawable.luyin_icon_jieshu);
    }

    private void doStop() {
        // Resets the throttle, so a new start is refused for three seconds after any stop.
        filterBtnTime = System.currentTimeMillis();
        // Measured from the recording's own start, also for one the page started before this
        // screen rendered. For example, a stop 2000 ms after the start is too short: the file is
        // deleted and the listener is not called.
        long diff = System.currentTimeMillis() - RecordDragViewController.getInstance().getStartTime();
        /**
         * 停止
         */
        recordButton.setImageResource(R.drawable.luyin_icon_kaishi);

        /**
         * 时间短则删除文件
         */
        if (diff < MIN_DIFF_TIME) {
            // The file path comes from the helper, where the singleton stored it when this
            // recording started; it is deleted after the recorder has been stopped.
            RecordDragViewController.getInstance().doStopRecord();
            //录音时间过短，直接删除记录
            RecordAudioFileManager.doDelete(RecordAudioFragmentHelper.getRecordFile());
        } else {
            //录音时间达标，停止录音
            RecordDragViewController.getInstance().doStopRecord();

            if (null != completeListener) {
                completeListener.onComplete();
            }
        }
    }
}
