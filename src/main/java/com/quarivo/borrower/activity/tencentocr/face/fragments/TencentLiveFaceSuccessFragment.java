/*
 * Shows the successful face-recognition result and closes the host activity after a short
 * countdown. onActivityCreated starts a TimeCountDownTask whose progress callback updates vtext
 * and whose finish callback finishes the activity. Both callbacks post their work with
 * runOnUiThread. The header back button and an added "complete" action also finish the activity
 * straight away. onDestroy cancels the timer so it cannot fire after the fragment is gone.
 */
package com.quarivo.borrower.activity.tencentocr.face.fragments;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.model.TimeCountDownTask;

public class TencentLiveFaceSuccessFragment extends BaseFragment implements View.OnClickListener{

    private TextView vtext;
    private RelativeLayout vframe;

    private ImageView resultIdcardImage;
    private TextView resultIdcardSize;
    TimeCountDownTask taskTimer=null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rongface_result_success, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //启动一个定时器
        if (taskTimer != null) {
            taskTimer.cancel();
        }
        // The 2 here and the 2 in the progress text must change together, or the shown seconds
        // will not match the countdown.
        taskTimer = new TimeCountDownTask(2, 1000);
        taskTimer.setOnTimeCountDown(new TimeCountDownTask.OnTimeCountDown() {
            @Override
            public void onTimerFinished() {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        // runOnUiThread keeps finish() on the main thread, whatever thread the
                        // timer calls back on. The activity is read once, as the fragment can be
                        // detached before the runnable runs.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        });
                    }
                }
            }

            @Override
            public void onTimerProgress(final int i) {
                // Each check reads getActivity() again, so a detach between checks is caught
                // before posting.
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // vtext can still be null if the callback runs before initViews
                                // bound it.
                                if (vtext != null) {
                                    // The text is 2 minus the tick value. For example, i = 0 shows
                                    // "2秒后自动跳转" and i = 1 shows "1秒后自动跳转".
                                    vtext.setText((2 - i) + "秒后自动跳转");
                                }

                            }
                        });
                    }
                }
            }
        });
        taskTimer.start();
    }

    /**
     * 初始化头部
     */
    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("人脸识别认证");

        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null){
                    getActivity().finish();
                }

            }
        });

        // The extra button is added to vactionbuttons only when a host exists, since View.inflate
        // needs a context.
        if (getActivity() != null) {
            View view = View.inflate(getActivity(), R.layout.item_result_complete, null);
            vactionbuttons.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }

                }
            });
        }

    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        vframe = view.findViewById(R.id.vframe);

        resultIdcardImage = view.findViewById(R.id.result_idcard_image);
        resultIdcardSize = view.findViewById(R.id.result_idcard_size);
        vtext = view.findViewById(R.id.vtext);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        // Cancelling before super.onDestroy keeps the finish callback from closing an activity the
        // user has already moved past.
        if (taskTimer != null) {
            taskTimer.cancel();
        }
        super.onDestroy();
    }
}
