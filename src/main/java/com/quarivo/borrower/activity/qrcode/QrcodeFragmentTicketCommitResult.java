/*
 * Shows the confirmation page after the visit report is submitted. The back box and the added "完成"
 * button each store an IntentQrcodeNavback marked true, carrying the report intent from the
 * activity's parameters, and then finish the activity. The commit button switches the host to the
 * ticket detail status and is hidden when hasNotWaters was set before the views were built.
 */
package com.quarivo.borrower.activity.qrcode;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.IntentQrcodeNavback;
import com.quarivo.borrower.model.IntentQrcodePaySuccess;
import com.quarivo.dto.entity.IntentReportResult;

//二维码流水上传-结果页
public class QrcodeFragmentTicketCommitResult extends BaseFragment {
    /**
     * Read only in initViews, so it must be set before the views are built; later changes neither
     * hide nor show the button.
     */
    boolean hasNotWaters = false;

    public void setHasNotWaters(boolean hasNotWaters) {
        this.hasNotWaters = hasNotWaters;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_ticket_commit_result, container, false);
        return view;
    }


    @Override
    protected void initHeader() {
        super.initHeader();
        // Both handlers do the same thing: save a navigation-back record whose intent is null when
        // the activity has no parameters, then finish.
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentQrcodePaySuccess intentQrcodePaySuccess = QrcodePaySuccessActivity.getParam(getActivity());
                IntentReportResult intentReportResult = intentQrcodePaySuccess == null ? null : intentQrcodePaySuccess.getIntent();
                CacheManager.me().setIntentQrcodeNavback(new IntentQrcodeNavback(true, intentReportResult));
                getActivity().finish();
            }
        });
        vtitle.setText("提交成功");
        //完成按钮
        TextView vComplete = (TextView) View.inflate(getActivity(), R.layout.item_result_complete, null);
        vComplete.setText("完成");
        vactionbuttons.addView(vComplete);
        vComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentQrcodePaySuccess intentQrcodePaySuccess = QrcodePaySuccessActivity.getParam(getActivity());
                IntentReportResult intentReportResult = intentQrcodePaySuccess == null ? null : intentQrcodePaySuccess.getIntent();
                CacheManager.me().setIntentQrcodeNavback(new IntentQrcodeNavback(true, intentReportResult));
                getActivity().finish();
            }
        });
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        View vcommit = view.findViewById(R.id.vcommit);
        if (hasNotWaters) {
            vcommit.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden. The cast requires the host to
        // be QrcodePaySuccessActivity.
        vcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((QrcodePaySuccessActivity) getActivity()).replaceStatusFragment(EnumQrcodeOperator.ST_TICKET_DETAIL);
            }
        });
    }
}
