/*
 * Shows why recognition failed and lets the user either leave or try again. The reason given to
 * setFailureReason is written into vtext once the host activity exists. The header's back control
 * finishes the whole host activity, and vcommit returns to the capture step through
 * RongOcrEntryActivity.replaceOcrIDcardFragment.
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

/**
 * 识别失败 界面
 */
public class RongOcrIDcardFailureFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout vframe;
    private ImageView resultIdcardImage;
    private TextView resultIdcardSize;
    private TextView vtext;
    private View vcommit;

    /**
     * Must be set before the fragment is attached. If it is never set it stays null, and
     * TextView.setText(null) shows empty text.
     */
    private String failureReason;

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rongocr_result_failure, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on initViews having already bound vtext.
        vtext.setText(failureReason);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("身份认证");
        // Back ends the whole flow instead of going back to capture, because no earlier screen is
        // kept on the back stack.
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a click that arrives after the fragment has been detached.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        vframe = root.findViewById(R.id.vframe);
        resultIdcardImage = root.findViewById(R.id.result_idcard_image);
        resultIdcardSize = root.findViewById(R.id.result_idcard_size);
        vtext = root.findViewById(R.id.vtext);
        vcommit = root.findViewById(R.id.vcommit);
        // Retry puts in a fresh capture fragment, so any earlier images are dropped and that
        // fragment runs its license check again when it starts.
        vcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongOcrEntryActivity.replaceOcrIDcardFragment(getActivity());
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
