/*
 * Shows the in-progress page and polls for the scan-to-pay result. A TimeCountDownTask started in
 * initViews runs getQrcodeResultRequest on the UI thread at each tick. Each request sends the
 * parameter's user, assign and order ids under a header carrying that user's token. Ticks and
 * callbacks share two AtomicBooleans: isRequesting allows only one request in flight, and
 * isChangePage makes sure the page is replaced at most once. A valid final code swaps in the
 * success or failure fragment through replaceStatusFragment.
 */
package com.quarivo.borrower.activity.qrcode;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.IntentQrcodeNavback;
import com.quarivo.borrower.model.IntentQrcodePaySuccess;
import com.quarivo.borrower.model.TimeCountDownTask;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.entity.CaseQrcodeResultStatus;
import com.quarivo.dto.entity.IntentReportResult;
import com.quarivo.dto.request.CaseQrcodeResultRequest;
import com.quarivo.dto.response.CaseQrcodeResultResponse;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

public class QrcodeFragmentProcess extends BaseFragment {
    /**
     * Set before each request is sent and cleared in either callback. While it is true, ticks
     * return without sending.
     */
    AtomicBoolean isRequesting = new AtomicBoolean(false);
    /**
     * Becomes true once a final status has been handled. After that, later responses stop before
     * replacing the page again.
     */
    AtomicBoolean isChangePage = new AtomicBoolean(false);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qrcode_process, container, false);
    }


    @Override
    protected void initHeader() {
        super.initHeader();

        vbackbox.setVisibility(View.VISIBLE);
        vtitle.setText("处理中");

        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentQrcodePaySuccess param = QrcodePaySuccessActivity.getParam(getActivity());
                IntentReportResult intentReportResult = param == null ? null : param.getIntent();

                // Unlike the failure page, this builds the navback directly, with true as its
                // first argument.
                CacheManager.me().setIntentQrcodeNavback(new IntentQrcodeNavback(true, intentReportResult));
                getActivity().finish();
            }
        });
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);

        // Each tick posts a result query to the UI thread. onTimerFinished does nothing, so the
        // page stays on 处理中 if no final status ever arrives. onDestroyView cancels it.
        timer = new TimeCountDownTask(19, 3 * 1000);
        timer.setOnTimeCountDown(new TimeCountDownTask.OnTimeCountDown() {
            @Override
            public void onTimerProgress(int index) {
                // Skips the tick when the activity is gone or finishing, so no work is posted to
                // it.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getQrcodeResultRequest();
                        }
                    });
                }
            }

            @Override
            public void onTimerFinished() {

            }
        });
        timer.start();
    }

    /**
     * Assigned in initViews. The null check in onDestroyView covers a view that is destroyed
     * before initViews ran.
     */
    TimeCountDownTask timer;

    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    private void getQrcodeResultRequest() {
        // Drops this tick while an earlier request is still waiting for its callback.
        if (isRequesting == null || isRequesting.get()) {
            return;
        }
        // Because the flag is set before the isChangePage check, it stays true once the page has
        // changed. Every later tick then returns at the first check, and polling stops.
        isRequesting.set(true);

        if (isChangePage.get()) {
            return;
        }
        BaseHeader baseHeader = CacheManager.me().buildBaseHeader();

        // Requires the host to be a QrcodePaySuccessActivity; it reads the instance getParam
        // rather than the static one.
        IntentQrcodePaySuccess param = ((QrcodePaySuccessActivity) getActivity()).getParam();
        // The cached header's identity is overridden with the user and token carried by the
        // parameter.
        baseHeader.userId = param.getUserId();
        baseHeader.token = param.getToken();

        CaseQrcodeResultRequest request = new CaseQrcodeResultRequest();
        request.userId = param.getUserId();
        request.assignId = param.getAssignId();
        request.orderId = param.getOrderId();

        OKHttpUtils.getQrcodeResultRequest(baseHeader, request, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String result) {
                // Returning here leaves isRequesting true, so this fragment sends no further
                // requests.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (isRequesting != null) {
                    isRequesting.set(false);
                }
                Gson gson = OKHttpUtils.newGson();
                CaseQrcodeResultResponse response = gson.fromJson(result, CaseQrcodeResultResponse.class);
                // An unsuccessful response is ignored. isRequesting is already cleared, so the
                // next tick retries.
                if (response.success) {
                    String respCode = response.data.respCode;
                    // Invalid codes and ST_PROCESS keep polling. Only a valid, non-processing code
                    // moves on to a page change.
                    if (!CaseQrcodeResultStatus.isValid(respCode)) {
                        return;
                    }
                    if (CaseQrcodeResultStatus.ST_PROCESS.getCode().equals(respCode)) {
                        return;
                    }
                    // Checked again here so that only one response can trigger the replacement.
                    if (isChangePage.get()) {
                        return;
                    }
                    isChangePage.set(true);

                    QrcodePaySuccessActivity activity = (QrcodePaySuccessActivity) getActivity();
                    // Any valid final code other than ST_SUCCESS leads to the failure page.
                    if (CaseQrcodeResultStatus.ST_SUCCESS.getCode().equals(respCode)) {
                        activity.replaceStatusFragment(EnumQrcodeOperator.ST_SUCESS);
                    } else {
                        activity.replaceStatusFragment(EnumQrcodeOperator.ST_FAILURE);
                    }
                }
            }

            @Override
            public void onFailure(@Nullable Response call) {
                // Clears the flag without checking the activity, so the next tick retries after a
                // network failure.
                if (isRequesting != null) {
                    isRequesting.set(false);
                }
            }
        });
    }


}
