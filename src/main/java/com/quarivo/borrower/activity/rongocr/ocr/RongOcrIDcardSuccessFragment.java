/*
 * Confirms ID card verification and closes the host activity, either by itself after a countdown
 * or at once when the back box or the added completion button is tapped. onActivityCreated starts
 * a TimeCountDownTask built with 2 and 1000. Its progress callback updates vtext on the UI thread,
 * and its finish callback ends the activity. onDestroy cancels the timer so it cannot act after
 * teardown.
 */
package com.quarivo.borrower.activity.rongocr.ocr;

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

public class RongOcrIDcardSuccessFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout vframe;
	private ImageView resultIdcardImage;
	private TextView resultIdcardSize;
	private TextView vtext;
	TimeCountDownTask taskTimer = null;
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rongocr_result_success, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cancels any earlier timer before replacing it, so a repeated onActivityCreated never
		// leaves two countdowns running.
		if (taskTimer != null) {
			taskTimer.cancel();
		}
		// closes the screen automatically after the countdown
		taskTimer = new TimeCountDownTask(2, 1000);
		taskTimer.setOnTimeCountDown(new TimeCountDownTask.OnTimeCountDown() {
			@Override
			public void onTimerProgress(final int times) {
				// Ticks are skipped once the activity is gone or finishing. Otherwise they are
				// posted to the UI thread through runOnUiThread.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (vtext != null) {
							// Shows 2 minus the reported value, so progress 0 displays 2 and
							// progress 1 displays 1. The null check covers a tick that arrives
							// before initViews has set vtext.
							vtext.setText((2 - times) + "秒后自动跳转");
						}
					}
				});
			}

			@Override
			public void onTimerFinished() {
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().finish();
				}
			}
		});
		taskTimer.start();
	}

	@Override
	protected void initHeader() {
		super.initHeader();
		vtitle.setText("身份证照认证");

		vbackbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}

		});

		if (getActivity() != null) {
			// The completion button is inflated into the header's action area, and tapping it only
			// finishes the activity.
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
	public void onClick(View view) {

	}

	@Override
	public void onDestroy() {
		if (taskTimer != null) {
			taskTimer.cancel();
		}
		super.onDestroy();
	}
}
