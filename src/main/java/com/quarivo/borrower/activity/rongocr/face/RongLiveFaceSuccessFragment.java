/*
 * Success screen of the face-recognition flow. It closes the activity by itself after a short
 * countdown, or at once when the back box or the added complete button is tapped.
 * onActivityCreated starts a TimeCountDownTask whose progress callbacks update a countdown label
 * and whose finish callback ends the activity, and onDestroy cancels that task.
 */
package com.quarivo.borrower.activity.rongocr.face;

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

public class RongLiveFaceSuccessFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout vframe;
    private ImageView resultIdcardImage;
    private TextView resultIdcardSize;
    private TextView vtext;

    /**
     * Held so that a later onActivityCreated or onDestroy can cancel the running countdown.
     */
    TimeCountDownTask taskTimer = null;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rongface_result_success, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cancels any earlier countdown first, so that only one countdown can finish the activity.
        if (taskTimer != null) {
            taskTimer.cancel();
        }
        // A new task is made on each call; its finish callback is what ends the activity
        // automatically.
        taskTimer = new TimeCountDownTask(2L, 1000L);
        taskTimer.setOnTimeCountDown(new TimeCountDownTask.OnTimeCountDown() {
            @Override
            public void onTimerFinished() {
                // Skips finishing when the fragment is detached or the activity is already
                // closing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onTimerProgress(final int times) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // UI 线程操作
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (vtext != null) {
                            // Shows 2 minus times: times 0 gives "2秒后自动跳转" and times 1 gives
                            // "1秒后自动跳转".
                            vtext.setText((2 - times) + "秒后自动跳转");
                        }
                    }
                });
            }
        });
        taskTimer.start();
    }

    @Override
    protected void initHeader() {
        super.initHeader();

        vtitle.setText("人脸识别认证");
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        if (getActivity() != null) {
            // Adds a complete button to the header's action area; like the back box, it finishes
            // the activity.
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
    public void onDestroy() {
        // Stops the countdown so that it no longer fires for this destroyed fragment.
        if (taskTimer != null) {
            taskTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}
