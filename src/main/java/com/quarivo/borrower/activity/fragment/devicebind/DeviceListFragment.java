/*
 * Shows the user's bound devices. Once the activity is created, it requests the bind list, parses
 * the JSON reply and appends one card per entry to vcontent; DeviceListItemController builds each
 * card. Two maps hold each card's expanded and selected flags, keyed by the card's position index.
 * The cards' click handlers write into these maps directly. The back button returns to the bind
 * result screen and passes along the operation set through setOperation.
 */
package com.quarivo.borrower.activity.fragment.devicebind;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.network.DeviceBindHelper;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.dto.entity.IntentDeviceOperation;
import com.quarivo.dto.response.DeviceBindListResponse;
import com.quarivo.dto.response.body.DeviceBindListResponseBody;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class DeviceListFragment extends BaseFragment {

    /**
     * Container that the cards are appended to. It is assigned in initViews and used later in the
     * request callback.
     */
    LinearLayout vcontent;

    IntentDeviceOperation operation;

    public void setOperation(IntentDeviceOperation operation) {
        this.operation = operation;
    }

    /**
     * Selection flag for each card position. The map keeps insertion order, with keys 0..n-1
     * matching the list order. Each card's radio handler reads and toggles it.
     */
    Map<Integer, Boolean> checkMap = new LinkedHashMap<>();

    /**
     * Expanded flag for each card position; false means the details section is collapsed. Each
     * card's arrow handler reads and toggles it.
     */
    Map<Integer, Boolean> arrowMap = new LinkedHashMap<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_bind_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the network load each time the activity is created. Results arrive asynchronously
        // in onSuccess.
        getDeviceBindListRequest();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("设备列表");
        vbackbox.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                HomeWebActivity.replaceDeviceFragment(getActivity(), EnumDeviceFragmentTag.DeviceBindResultFragment, operation);
            }
        });
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        vcontent = view.findViewById(R.id.vcontent);
    }


    private void getDeviceBindListRequest() {
        //////  获取绑定设备列表 接口
        DeviceBindHelper.getDeviceBindListRequest(getActivity(), new IOkHttpResult() {
            public void onSuccess(@Nullable String result) {
                List<DeviceBindListResponseBody> bodylist = OKHttpUtils.newGson()
                        .fromJson(result, DeviceBindListResponse.class).data;

                if (bodylist != null && bodylist.size() > 0) {
                    for (int i = 0; i < bodylist.size(); i++) {
                        DeviceBindListResponseBody body = bodylist.get(i);
                        // Both entries must exist before buildViewItem runs, because it unboxes
                        // checkMap.get(i) and arrowMap.get(i) straight away and a missing key
                        // would throw NullPointerException. Every card starts unselected and
                        // collapsed.
                        checkMap.put(Integer.valueOf(i), false);
                        arrowMap.put(Integer.valueOf(i), false);
                        // showRadio false hides the selection icon, and supportClick true shows
                        // the action button, for example the unbind request for status 1.
                        View view = DeviceListItemController.buildViewItem(getActivity(), body, i, checkMap, arrowMap, false, true, operation);
                        vcontent.addView(view);
                    }
                }
            }

            public void onFailure(@Nullable Response response) {
            }
        });
    }

}
