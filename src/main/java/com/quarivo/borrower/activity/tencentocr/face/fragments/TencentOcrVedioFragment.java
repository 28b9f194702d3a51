/*
 * Shows the liveness start screen inside TencentFaceEntryActivity. onActivityCreated calls init.
 * init builds a SharedUtil, reads a UUID, binds the loading-bar views and buttons from getView(),
 * and sets the title. Tapping the liveness button casts the host to TencentFaceEntryActivity and
 * calls startFace. The back view finishes the host.
 */
package com.quarivo.borrower.activity.tencentocr.face.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.megvii.livenesslib.util.ConUtil;
import com.megvii.livenesslib.util.SharedUtil;
import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.tencentocr.face.TencentFaceEntryActivity;

public class TencentOcrVedioFragment extends BaseFragment implements View.OnClickListener{

    private SharedUtil mSharedUtil;
    private View loading_layout_barbox;
    private LinearLayout barLinear;
    private TextView WarrantyText;
    private ProgressBar WarrantyBar;
    private Button againWarrantyBtn;
    private Button btn;
    private String uuid;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_rongocr_video, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * This relies on getView() and getActivity() being non-null, so it must only run after
     * onCreateView has returned a view and while attached.
     */
    private void init() {
        View  vroot = getView();
        FragmentActivity vcontext = getActivity();
        mSharedUtil = new SharedUtil(vcontext);
        uuid = ConUtil.getUUIDString(vcontext);

        loading_layout_barbox = vroot.findViewById(R.id.loading_layout_barbox);
        barLinear = vroot.findViewById(R.id.loading_layout_barLinear);
        WarrantyText = vroot.findViewById(R.id.loading_layout_WarrantyText);
        WarrantyBar = vroot.findViewById(R.id.loading_layout_WarrantyBar);
        againWarrantyBtn = vroot.findViewById(R.id.loading_layout_againWarrantyBtn);
        // Both buttons share this fragment's onClick, which acts only on the liveness button id.
        againWarrantyBtn.setOnClickListener(this);
        btn = vroot.findViewById(R.id.loading_layout_livenessBtn);
        btn.setOnClickListener(this);

        View vback = vroot.findViewById(R.id.vbackbox);
        // Unlike the result fragments, this handler calls getActivity() without a null check.
        vback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击返回按钮，销毁activity
                TencentOcrVedioFragment.this.getActivity().finish();
            }
        });
        // vtitle is a BaseFragment field, set here after the views are bound.
        vtitle.setText("活体识别");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        //人脸识别
        switch (v.getId()) {
            case R.id.loading_layout_livenessBtn:
                (( TencentFaceEntryActivity) getActivity()).startFace();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
