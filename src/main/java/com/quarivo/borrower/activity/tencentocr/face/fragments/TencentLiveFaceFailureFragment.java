/*
 * Shows the failed face-recognition result: a header whose back button closes the host activity, a
 * text view with the failure reason, and a retry button. The retry button asks
 * TencentFaceEntryActivity to swap the video fragment back in. setFailureReason stores the reason
 * in both the field and the arguments. If the field is empty, onActivityCreated reads the
 * arguments copy, so a re-created instance still shows the text. vtext must already be bound by
 * initViews when onActivityCreated runs.
 */
package com.quarivo.borrower.activity.tencentocr.face.fragments;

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
import com.quarivo.borrower.activity.tencentocr.face.TencentFaceEntryActivity;

public class TencentLiveFaceFailureFragment extends BaseFragment implements View.OnClickListener{

    private TextView vtext;
    private RelativeLayout vframe;

    private ImageView resultIdcardImage;
    private TextView resultIdcardSize;
    private View vcommit;

    private String failureReason;

    /**
     * Call this before the fragment is added. The text is also kept in the arguments, so a
     * re-created fragment shows it too; it is copied to the view in onActivityCreated.
     */
    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
        Bundle args = new Bundle();
        args.putString("failureReason", failureReason);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rongface_result_failure, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A re-created fragment is a new instance with a null field, so the reason comes from the
        // arguments. With neither set, the text view shows nothing.
        if (failureReason == null && getArguments() != null) {
            failureReason = getArguments().getString("failureReason");
        }
        vtext.setText(failureReason);

    }

    /**
     * 初始化头部
     */
    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("人脸识别认证");
        // Back finishes the whole host activity. The null check covers a click that arrives after
        // the fragment is detached.
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        vframe = view.findViewById(R.id.vframe);
        resultIdcardImage = view.findViewById(R.id.result_idcard_image);
        resultIdcardSize = view.findViewById(R.id.result_idcard_size);
        vtext = view.findViewById(R.id.vtext);
        vcommit = view.findViewById(R.id.vcommit);

        // Retry hands control to the entry activity's static helper, passing the current host,
        // which may be null if the fragment is detached.
        vcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新实名认证
                TencentFaceEntryActivity.replaceOcrVedioFragment(getActivity());
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
