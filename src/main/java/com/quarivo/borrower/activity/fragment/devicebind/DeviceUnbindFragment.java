/*
 * Shows the devices that can be unbound, lets the user tick some of them and enter a reason, then
 * submits an unbind request. Once the host activity exists, requestDeviceList fetches the list,
 * keeps it in beans and adds one item view per device, seeding checkMap and arrowMap under each
 * device's list index. doCommit later reads checkMap by those same indexes to pick ids out of
 * beans, so the maps and beans must stay aligned. A successful submit switches the host to
 * DeviceOverduceFragment with an operation carrying the returned audit id.
 */
package com.quarivo.borrower.activity.fragment.devicebind;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.DeviceBindHelper;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstTheme;
import com.quarivo.dto.entity.DeviceBindBean;
import com.quarivo.dto.entity.DeviceUnbindCommitBean;
import com.quarivo.dto.entity.IntentDeviceOperation;
import com.quarivo.dto.response.DeviceUnbindCommitResponse;
import com.quarivo.dto.response.DeviceUnbindListResponse;
import com.quarivo.dto.response.body.DeviceUnbindListResponseBody;
import com.quarivo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class DeviceUnbindFragment extends BaseFragment {
    /**
     * Supplied through setOperation and passed unchanged to every item view built in
     * requestDeviceList.
     */
    IntentDeviceOperation operation;

    public void setOperation(IntentDeviceOperation operation) {
        this.operation = operation;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_unbind, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is fetched only after the activity exists, because both the request and the
        // item builder are given getActivity().
        requestDeviceList();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("申请解绑");
        // Back leaves the unbind flow entirely: login info is cleared first, then the host, which
        // must be a HomeWebActivity for the cast to succeed, shows the login fragment.
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheManager.me().clearLoginInfo();
                ((HomeWebActivity) getActivity()).replaceLoginFragment();
            }
        });
    }

    private LinearLayout vcontentwrapper;
    private EditText vreason;
    private TextView vreasonLength;
    /**
     * Limit shared by the live counter and the commit check; the counter uses the raw text length
     * while doCommit uses the trimmed text.
     */
    final int MAX_WORDS_COUNT = 150;
    private LinearLayout vcontent;
    private TextView vconfirm;

    @Override
    public void initViews(View convertView) {
        super.initViews(convertView);
        vcontentwrapper = convertView.findViewById(R.id.vcontentwrapper);
        vreason = convertView.findViewById(R.id.vreason);
        vreasonLength = convertView.findViewById(R.id.vreasonLength);
        vcontent = convertView.findViewById(R.id.vcontent);
        vconfirm = convertView.findViewById(R.id.vconfirm);
        vconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });
        // Updates the counter on every edit; for example, 149 characters show 149/150 in gray, and
        // 150 or more switch to the warning color. Because the raw length is counted, 150
        // characters ending in two spaces already show the warning, yet doCommit accepts them as
        // 148 after trimming.
        vreason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int mText = s.length();
                if (mText < MAX_WORDS_COUNT) {
                    String t = String.format("<font color=\"%s\">%s/%s</font>", ConstTheme.ColorTextGray, mText, MAX_WORDS_COUNT);
                    vreasonLength.setText(Html.fromHtml(t));
                } else {
                    String t = String.format("<font color=\"%s\">%s/%s</font>", ConstTheme.ColorWarning, mText, MAX_WORDS_COUNT);
                    vreasonLength.setText(Html.fromHtml(t));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    List<DeviceBindBean> beans;

    private void setBeans(List<DeviceBindBean> beans) {
        this.beans = beans;
    }

    /**
     * Keyed by position in beans; LinkedHashMap iterates in insertion order, so doCommit walks the
     * indexes 0, 1, 2 in the order the items were built.
     */
    Map<Integer, Boolean> checkMap = new LinkedHashMap<>();
    Map<Integer, Boolean> arrowMap = new LinkedHashMap<>();

    private void requestDeviceList() {
        DeviceBindHelper.getDeviceUnbindListRequest(getActivity(), new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String result) {
                DeviceUnbindListResponse response = OKHttpUtils.newGson().fromJson(result, DeviceUnbindListResponse.class);
                DeviceUnbindListResponseBody body = response.data;
                if (body != null) {
                    // Kept in a field so doCommit can map a checked index back to its device id; a
                    // null body leaves beans untouched and adds no items.
                    List<DeviceBindBean> beans = body.list;
                    setBeans(beans);
                    if (beans.size() > 0) {
                        //构建Item
                        for (int i = 0; i < beans.size(); i++) {
                            DeviceBindBean bean = beans.get(i);
                            // Both entries start as false before the view is built, so a row the
                            // user never touches counts as unselected in doCommit.
                            checkMap.put(i, false);
                            arrowMap.put(i, false);
                            View view = DeviceListItemController.buildViewItem(getActivity(), bean, i, checkMap, arrowMap, true, false, operation);
                            vcontent.addView(view);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {

            }
        });
    }

    /**
     * Checks run in order: empty reason, trimmed reason over 150 characters, then no checked
     * device; each failure shows a toast and returns before any network call.
     */
    private void doCommit() {
        String mReaSon = vreason.getText().toString().trim();
        if (mReaSon.length() == 0) {
            CommonUtils.toast("请填写解绑原因");
            return;
        }
        if (mReaSon.length() > MAX_WORDS_COUNT) {
            CommonUtils.toast("解绑原因太长了");
            return;
        }
        List<Integer> mSelected = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        // Collects every index whose value is true and fills ids in the same order from beans; for
        // example {0=false, 1=true, 2=true} sends the ids of beans 1 and 2.
        Iterator iter = checkMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            boolean check = (Boolean) entry.getValue();
            if (check) {
                mSelected.add((Integer) entry.getKey());
                ids.add(beans.get((Integer) entry.getKey()).id);
            }
        }
        if (mSelected.size() == 0) {
            CommonUtils.toast("请选择解绑设备");
            return;
        }
        DeviceUnbindCommitBean bean = new DeviceUnbindCommitBean();
        bean.ids = ids;
        bean.reason = mReaSon;
        //解绑申请
        DeviceBindHelper.postDeviceUnbindCommitRequest(getActivity(), bean, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String result) {
                CommonUtils.toast("提交成功");
                DeviceUnbindCommitResponse response = OKHttpUtils.newGson().fromJson(result, DeviceUnbindCommitResponse.class);
                DeviceBindBean bindbean = new DeviceBindBean();
                // The response data is made into text by concatenation, so a null data field
                // becomes the string null rather than throwing.
                bindbean.auditId = "" + response.data;
                // A fresh operation is built instead of reusing the field, marking this
                // multi-device screen as the source for the next fragment.
                IntentDeviceOperation operation = new IntentDeviceOperation();
                operation.from = IntentDeviceOperation.FROM_DeviceUnbindFragment;
                operation.deviceBindBean = bindbean;
                HomeWebActivity.replaceDeviceFragment(getActivity(), EnumDeviceFragmentTag.DeviceOverduceFragment, operation);
            }

            @Override
            public void onFailure(@Nullable Response response) {

            }
        });
    }
}
