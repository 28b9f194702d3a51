/*
 * Shows the failed-payment result page. The content area starts hidden in initViews, and
 * onActivityCreated fills in the amount and transaction time from the activity's
 * IntentQrcodePaySuccess parameter and then reveals it. The header back box and the commit button
 * do the same thing: each stores a failure navback intent in CacheManager and finishes the
 * activity. The commit button is hidden when isIntentCuiji is true for the parameter's intent.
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

public class QrcodeFragmentFailure extends BaseFragment {
    private TextView vamount;
    private TextView vtime;
    private TextView vcommit;
    private View vcontent;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qrcode_failure, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after the view exists and relies on vamount, vtime, vcommit and vcontent
        // having been bound in initViews.
        getPayReceiptQueryRequest();
    }

    @Override
    protected void initHeader() {
        super.initHeader();

        vbackbox.setVisibility(View.VISIBLE);
        vtitle.setText("提交结果");

        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the back path work even when the activity has no parameter.
                // In that case buildFailureIntent receives null.
                IntentQrcodePaySuccess param = QrcodePaySuccessActivity.getParam(getActivity());
                IntentReportResult intentReportResult = param == null ? null : param.getIntent();

                // The navback is written to the shared cache before finish(), so it is already in
                // place when this activity closes.
                CacheManager.me().setIntentQrcodeNavback(IntentQrcodeNavback.buildFailureIntent(intentReportResult));
                getActivity().finish();
            }
        });
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);

        vamount = root.findViewById(R.id.vamount);
        vtime = root.findViewById(R.id.vtime);
        vcommit = root.findViewById(R.id.vcommit);
        vcontent = root.findViewById(R.id.vcontent);

        // The content is kept hidden until getPayReceiptQueryRequest has filled the fields, so
        // blank amount and time values are never shown.
        vcontent.setVisibility(View.GONE);
        vcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentQrcodePaySuccess param = QrcodePaySuccessActivity.getParam(getActivity());
                IntentReportResult intentReportResult = param == null ? null : param.getIntent();

                CacheManager.me().setIntentQrcodeNavback(IntentQrcodeNavback.buildFailureIntent(intentReportResult));
                getActivity().finish();
            }
        });
    }

    public void getPayReceiptQueryRequest() {
        // Precondition: the activity must supply a parameter. This method dereferences it
        // directly, unlike the click handlers.
        IntentQrcodePaySuccess param = QrcodePaySuccessActivity.getParam(getActivity());

        // For example, an amount of "100.00" is displayed as "¥ 100.00".
        vamount.setText("¥ " + param.getAmount());
        vtime.setText("交易时间" + param.getTransactionTime());
        vcontent.setVisibility(View.VISIBLE);

        if (IntentReportResult.isIntentCuiji(param.getIntent())) {//只有非催记的, 才显示提交按钮
            vcommit.setVisibility(View.GONE);
        }
    }
}
