/*
 * Failure screen of the face-recognition flow. It shows the reason text handed in through
 * setFailureReason, a back box that closes the whole activity, and a commit button that returns to
 * video capture for another attempt.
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

public class RongLiveFaceFailureFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout vframe;
    private ImageView resultIdcardImage;
    private TextView resultIdcardSize;

    private TextView vtext;
    private View vcommit;

    /**
     * Set by the host before the fragment is committed and shown as is, so null leaves the text
     * view empty.
     */
    private String failureReason;

    public RongLiveFaceFailureFragment() {

    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rongface_result_failure, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // vtext is only assigned in initViews, so initViews must have run before this line.
        vtext.setText(failureReason);
    }

    @Override
    protected void initHeader() {
        super.initHeader();

        vtitle.setText("人脸识别认证");
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached; the check keeps a late tap
                // from failing.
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

        // Goes through the activity's static helper, which does nothing if this fragment is not
        // hosted by RongFacePlusPlusActivity.
        vcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回到重试状态，重新录像
                RongFacePlusPlusActivity.replaceOcrVedioFragment(getActivity());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}
