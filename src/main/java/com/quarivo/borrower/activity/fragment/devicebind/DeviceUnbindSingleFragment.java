/*
 * Submits an unbind request for one device already chosen elsewhere, taken from
 * operation.deviceBindBean, so setOperation must be called with that bean before the host activity
 * is created. requestDeviceList builds a single item view at index 0 with both map entries set to
 * true and makes no network call. doCommit validates the reason, requires index 0 to still be
 * checked in checkMap and posts that bean's id. Success moves the host to DeviceOverduceFragment
 * with an operation carrying the returned audit id.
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
import com.quarivo.borrower.network.DeviceBindHelper;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstTheme;
import com.quarivo.dto.entity.DeviceBindBean;
import com.quarivo.dto.entity.DeviceUnbindCommitBean;
import com.quarivo.dto.entity.IntentDeviceOperation;
import com.quarivo.dto.response.DeviceUnbindCommitResponse;
import com.quarivo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

//单个设备解绑
public class DeviceUnbindSingleFragment extends BaseFragment {

    /**
     * Must hold the device in deviceBindBean; it is read to build the item, read again for the id
     * at commit time, and handed back to the list screen on Back.
     */
    IntentDeviceOperation operation;

    public void setOperation(IntentDeviceOperation operation) {
        this.operation = operation;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_unbind_single, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestDeviceList();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("申请解绑");
        // Back returns to DeviceListFragment with the same operation rather than clearing login
        // info as the multi-device screen does.
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeWebActivity.replaceDeviceFragment(getActivity(), EnumDeviceFragmentTag.DeviceListFragment, operation);
            }
        });
    }

    private LinearLayout vcontentwrapper;
    private EditText vreason;
    private TextView vreasonLength;
    /**
     * Shared by the counter and doCommit; the counter uses the raw length, doCommit the trimmed
     * length.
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
        // Live counter: under 150 characters shows gray text such as 12/150, and 150 or more shows
        // the warning color.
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
     * Only key 0 is ever added; the item view receives this map and doCommit reads it back.
     */
    Map<Integer, Boolean> checkMap = new LinkedHashMap<>();
    Map<Integer, Boolean> arrowMap = new LinkedHashMap<>();

    private void requestDeviceList() {
        // Runs exactly once, for index 0, so the single device is drawn by the same item builder
        // the list screens use.
        for (int i = 0; i < 1; i++) {
            // Preset to true so the device counts as selected without any tap; if the entry
            // becomes false, doCommit refuses to submit.
            checkMap.put(i, true);
            arrowMap.put(i, true);
            View view = DeviceListItemController.buildViewItem(getActivity(), operation.deviceBindBean, i, checkMap, arrowMap, true, false, operation);
            vcontent.addView(view);
        }
    }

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
        // This loop only confirms that an entry is still checked; the id that is sent does not
        // come from this map.
        Iterator iter = checkMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            boolean check = (Boolean) entry.getValue();
            if (check) {
                mSelected.add((Integer) entry.getKey());
            }
        }
        if (mSelected.size() == 0) {
            CommonUtils.toast("请选择解绑设备");
            return;
        }
        DeviceUnbindCommitBean bean = new DeviceUnbindCommitBean();
        List<String> ids = new ArrayList<>();
        // Exactly one id is sent, taken from the bean supplied in operation.
        ids.add(operation.deviceBindBean.id);
        bean.ids = ids;
        bean.reason = mReaSon;
        //解绑申请
        DeviceBindHelper.postDeviceUnbindCommitRequest(getActivity(), bean, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String result) {
                CommonUtils.toast("提交成功");
                DeviceUnbindCommitResponse response = OKHttpUtils.newGson().fromJson(result, DeviceUnbindCommitResponse.class);
                DeviceBindBean bindbean = new DeviceBindBean();
                // Concatenation turns the response data into text, so null becomes the string null
                // instead of an exception.
                bindbean.auditId = "" + response.data;
                IntentDeviceOperation operation = new IntentDeviceOperation();
                // This source marker differs from the one the multi-device screen sets.
                operation.from = IntentDeviceOperation.FROM_DeviceSingleUnbindFragment;
                operation.deviceBindBean = bindbean;
                HomeWebActivity.replaceDeviceFragment(getActivity(), EnumDeviceFragmentTag.DeviceOverduceFragment, operation);
            }

            @Override
            public void onFailure(@Nullable Response response) {

            }
        });
    }
}
