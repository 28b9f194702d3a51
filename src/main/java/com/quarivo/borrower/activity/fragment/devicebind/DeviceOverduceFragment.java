/*
 * Shows the review progress of one device unbind request. After the activity is created, it asks
 * for the audit status using the auditId from the bean in the operation. It parses the reply,
 * picks one of five layout builders by the status string and replaces vcontent's children with the
 * result. Every builder shows one or two device names, then fills timeline fields for one, two or
 * three stages depending on the builder. The back button either clears login info and returns to
 * login, or returns to the device list, depending on where the operation came from.
 */
package com.quarivo.borrower.activity.fragment.devicebind;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.DeviceBindHelper;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.dto.entity.IntentDeviceOperation;
import com.quarivo.dto.response.DeviceAuditStatusResponse;
import com.quarivo.dto.response.body.DeviceAuditStatusResponseBody;

import java.util.List;

import okhttp3.Response;

public class DeviceOverduceFragment extends BaseFragment {


    LinearLayout vcontent;

    /**
     * Set by setOperation before the fragment starts. Both requestDeviceOverdue and the back
     * handler read it.
     */
    IntentDeviceOperation operation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain vcontent, which initViews looks up.
        return inflater.inflate(R.layout.fragment_device_overdue, container, false);
    }

    public void setOperation(IntentDeviceOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every activity creation. operation must already hold a deviceBindBean, or
        // reading auditId throws.
        requestDeviceOverdue();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("审核进度");
        vbackbox.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                // needLogin is true only when operation.from is FROM_LOGIN_DEVICE_AUDIT or
                // FROM_DeviceUnbindFragment. For example, a card from the device list sets
                // FROM_TMP, so back returns to DeviceListFragment. A null operation also goes to
                // the list.
                boolean needLogin = false;
                if(operation != null){
                    needLogin  =  IntentDeviceOperation.FROM_LOGIN_DEVICE_AUDIT.equals(operation.from);
                    if(IntentDeviceOperation.FROM_DeviceUnbindFragment.equals(operation.from)){
                        needLogin = true;
                    }
                }

                // The cast requires the host to be HomeWebActivity. It runs before the branch, so
                // a different host fails even on the list path.
                com.quarivo.borrower.activity.HomeWebActivity activity = (com.quarivo.borrower.activity.HomeWebActivity) getActivity();
                if (needLogin) {
                    // Login info is cleared before the login fragment is shown, so the user has to
                    // sign in again.
                    CacheManager.me().clearLoginInfo();
                    activity.replaceLoginFragment();
                } else {
                    HomeWebActivity.replaceDeviceFragment(getActivity(), EnumDeviceFragmentTag.DeviceListFragment, operation);

                }


            }
        });
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        vcontent = view.findViewById(R.id.vcontent);
    }


    private void requestDeviceOverdue() {

        // Precondition: operation and its deviceBindBean are non-null. auditId is passed unchanged
        // to the status request.
        String auditId = operation.deviceBindBean.auditId;


        //////  获取设备审核状态   接口
        DeviceBindHelper.getDeviceAuditStatusRequest(getActivity(), auditId, new IOkHttpResult() {
            // Runs when the request succeeds. The JSON is parsed as DeviceAuditStatusResponse and
            // only its data body is used.
            public void onSuccess(@Nullable String result) {
                DeviceAuditStatusResponseBody body = OKHttpUtils.newGson()
                        .fromJson(result, DeviceAuditStatusResponse.class).data;

                View view = null;

                // Maps status to layout: 1 and 3 share buildView1, 2 goes to buildView2, 4 to
                // buildView3, 5 to buildView5 and 6 to buildView4. Any other value, including
                // null, leaves view null and the screen unchanged.
                String status = body.status;
                // 根据审核状态选择对应的视图

                if ("1".equals(status)) {
                    view = buildView1(body);
                } else if ("2".equals(status)) {
                    view = buildView2(body);
                } else if ("3".equals(status)) {
                    view = buildView1(body);
                } else if ("4".equals(status)) {
                    view = buildView3(body);
                } else if ("5".equals(status)) {
                    view = buildView5(body);
                } else if ("6".equals(status)) {
                    view = buildView4(body);
                }

                // Replacing instead of appending keeps a single status view even if the callback
                // runs more than once.
                if (view != null) {
                    vcontent.removeAllViews();
                    vcontent.addView(view);
                }
            }

            public void onFailure(@Nullable Response response) {
            }
        });
    }


    /**
     * Fills only the first timeline stage: the device names, reason in vname4 and createTime in
     * vdev_time1.
     */
    public View buildView1(DeviceAuditStatusResponseBody body) {

        View view = View.inflate(getActivity(), R.layout.fragment_device_overdue_subview1, null);
        TextView vdev_time1 = view.findViewById(R.id.vdevice_time1);
        LinearLayout vdev_onebox = view.findViewById(R.id.vdevice_onebox);
        TextView vname1 = view.findViewById(R.id.vname1);
        LinearLayout vdev_twobox = view.findViewById(R.id.vdevice_twobox);
        TextView vname2 = view.findViewById(R.id.vname2);
        TextView vname3 = view.findViewById(R.id.vname3);
        TextView vname4 = view.findViewById(R.id.vname4);
        TextView vdev_time2 = view.findViewById(R.id.vdevice_time2);
        TextView vname5 = view.findViewById(R.id.vname5);
        TextView vdev_time3 = view.findViewById(R.id.vdevice_time3);
        TextView vname6 = view.findViewById(R.id.vname6);


        String agencyMemo = body.agencyMemo;
        String agencyTime = body.agencyTime;
        String createTime = body.createTime;
        List<String> devices = body.devices;
        String operMemo = body.operMemo;
        String operTime = body.operTime;
        String reason = body.reason;

        // Device display rule shared by every builder. Null or empty hides both boxes. One name
        // goes to vname1 in the single box. Two or more show the first two in vname2 and vname3;
        // for example, [A, B, C] shows A and B and leaves out C. The box and name views are used
        // without null checks, so each subview layout must contain them.
        if (devices == null || devices.size() == 0) {
            vdev_onebox.setVisibility(View.GONE);
            vdev_twobox.setVisibility(View.GONE);
        } else if (devices.size() == 1) {
            vdev_onebox.setVisibility(View.VISIBLE);
            vdev_twobox.setVisibility(View.GONE);
            vname1.setText(devices.get(0));
        } else if (devices.size() >= 2) {
            vdev_onebox.setVisibility(View.GONE);
            vdev_twobox.setVisibility(View.VISIBLE);
            vname2.setText(devices.get(0));
            vname3.setText(devices.get(1));
        }

        // The null checks let a layout omit optional fields, since findViewById returns null for
        // an id the inflated layout does not contain.
        if (vname4 != null) {
            vname4.setText(reason);
        }
        if (vdev_time1 != null) {
            vdev_time1.setText(createTime);
        }
        return view;
    }


    /**
     * Adds the second stage to buildView1's fields: agencyMemo in vname5 and agencyTime in
     * vdev_time2. buildView3 binds the same fields; only the inflated layout differs. Used for
     * status 2.
     */
    public View buildView2(DeviceAuditStatusResponseBody body) {
        View view = View.inflate(getActivity(), R.layout.fragment_device_overdue_subview2, null);
        TextView vdev_time1 = view.findViewById(R.id.vdevice_time1);
        LinearLayout vdev_onebox = view.findViewById(R.id.vdevice_onebox);
        TextView vname1 = view.findViewById(R.id.vname1);
        LinearLayout vdev_twobox = view.findViewById(R.id.vdevice_twobox);
        TextView vname2 = view.findViewById(R.id.vname2);
        TextView vname3 = view.findViewById(R.id.vname3);
        TextView vname4 = view.findViewById(R.id.vname4);
        TextView vdev_time2 = view.findViewById(R.id.vdevice_time2);
        TextView vname5 = view.findViewById(R.id.vname5);
        TextView vdev_time3 = view.findViewById(R.id.vdevice_time3);
        TextView vname6 = view.findViewById(R.id.vname6);

        String agencyMemo = body.agencyMemo;
        String agencyTime = body.agencyTime;
        String createTime = body.createTime;
        List<String> devices = body.devices;
        String operMemo = body.operMemo;
        String operTime = body.operTime;
        String reason = body.reason;

        if (devices == null || devices.size() == 0) {
            vdev_onebox.setVisibility(View.GONE);
            vdev_twobox.setVisibility(View.GONE);
        } else if (devices.size() == 1) {
            vdev_onebox.setVisibility(View.VISIBLE);
            vdev_twobox.setVisibility(View.GONE);
            vname1.setText(devices.get(0));
        } else if (devices.size() >= 2) {
            vdev_onebox.setVisibility(View.GONE);
            vdev_twobox.setVisibility(View.VISIBLE);
            vname2.setText(devices.get(0));
            vname3.setText(devices.get(1));
        }

        if (vname4 != null) {
            vname4.setText(reason);
        }
        if (vname5 != null) {
            vname5.setText(agencyMemo);
        }
        if (vdev_time1 != null) {
            vdev_time1.setText(createTime);
        }
        if (vdev_time2 != null) {
            vdev_time2.setText(agencyTime);
        }
        return view;
    }


    /**
     * Same bindings as buildView2 over the subview3 layout. Used for status 4.
     */
    public View buildView3(DeviceAuditStatusResponseBody body) {
        View view = View.inflate(getActivity(), R.layout.fragment_device_overdue_subview3, null);
        TextView vdev_time1 = view.findViewById(R.id.vdevice_time1);
        LinearLayout vdev_onebox = view.findViewById(R.id.vdevice_onebox);
        TextView vname1 = view.findViewById(R.id.vname1);
        LinearLayout vdev_twobox = view.findViewById(R.id.vdevice_twobox);
        TextView vname2 = view.findViewById(R.id.vname2);
        TextView vname3 = view.findViewById(R.id.vname3);
        TextView vname4 = view.findViewById(R.id.vname4);
        TextView vdev_time2 = view.findViewById(R.id.vdevice_time2);
        TextView vname5 = view.findViewById(R.id.vname5);
        TextView vdev_time3 = view.findViewById(R.id.vdevice_time3);
        TextView vname6 = view.findViewById(R.id.vname6);

        String agencyMemo = body.agencyMemo;
        String agencyTime = body.agencyTime;
        String createTime = body.createTime;
        List<String> devices = body.devices;
        String operMemo = body.operMemo;
        String operTime = body.operTime;
        String reason = body.reason;

        if (devices == null || devices.size() == 0) {
            vdev_onebox.setVisibility(View.GONE);
            vdev_twobox.setVisibility(View.GONE);
        } else if (devices.size() == 1) {
            vdev_onebox.setVisibility(View.VISIBLE);
            vdev_twobox.setVisibility(View.GONE);
            vname1.setText(devices.get(0));
        } else if (devices.size() >= 2) {
            vdev_onebox.setVisibility(View.GONE);
            vdev_twobox.setVisibility(View.VISIBLE);
            vname2.setText(devices.get(0));
            vname3.setText(devices.get(1));
        }

        if (vname4 != null) {
            vname4.setText(reason);
        }
        if (vname5 != null) {
            vname5.setText(agencyMemo);
        }
        if (vdev_time1 != null) {
            vdev_time1.setText(createTime);
        }
        if (vdev_time2 != null) {
            vdev_time2.setText(agencyTime);
        }
        return view;
    }


    /**
     * Fills all three stages: buildView2's fields plus operMemo in vname6 and operTime in
     * vdev_time3. Used for status 6.
     */
    public View buildView4(DeviceAuditStatusResponseBody body) {
        View view = View.inflate(getActivity(), R.layout.fragment_device_overdue_subview4, null);
        TextView vdev_time1 = view.findViewById(R.id.vdevice_time1);
        LinearLayout vdev_onebox = view.findViewById(R.id.vdevice_onebox);
        TextView vname1 = view.findViewById(R.id.vname1);
        LinearLayout vdev_twobox = view.findViewById(R.id.vdevice_twobox);
        TextView vname2 = view.findViewById(R.id.vname2);
        TextView vname3 = view.findViewById(R.id.vname3);
        TextView vname4 = view.findViewById(R.id.vname4);
        TextView vdev_time2 = view.findViewById(R.id.vdevice_time2);
        TextView vname5 = view.findViewById(R.id.vname5);
        TextView vdev_time3 = view.findViewById(R.id.vdevice_time3);
        TextView vname6 = view.findViewById(R.id.vname6);

        String agencyMemo = body.agencyMemo;
        String agencyTime = body.agencyTime;
        String createTime = body.createTime;
        List<String> devices = body.devices;
        String operMemo = body.operMemo;
        String operTime = body.operTime;
        String reason = body.reason;

        if (devices == null || devices.size() == 0) {
            vdev_onebox.setVisibility(View.GONE);
            vdev_twobox.setVisibility(View.GONE);
        } else if (devices.size() == 1) {
            vdev_onebox.setVisibility(View.VISIBLE);
            vdev_twobox.setVisibility(View.GONE);
            vname1.setText(devices.get(0));
        } else if (devices.size() >= 2) {
            vdev_onebox.setVisibility(View.GONE);
            vdev_twobox.setVisibility(View.VISIBLE);
            vname2.setText(devices.get(0));
            vname3.setText(devices.get(1));
        }

        if (vname4 != null) {
            vname4.setText(reason);
        }
        if (vname5 != null) {
            vname5.setText(agencyMemo);
        }
        if (vdev_time1 != null) {
            vdev_time1.setText(createTime);
        }
        if (vdev_time2 != null) {
            vdev_time2.setText(agencyTime);
        }
        // Third-stage fields, which only buildView4 and buildView5 fill.
        if (vname6 != null) {
            vname6.setText(operMemo);
        }
        if (vdev_time3 != null) {
            vdev_time3.setText(operTime);
        }
        return view;
    }


    /**
     * Same bindings as buildView4 over the subview5 layout. Used for status 5.
     */
    public View buildView5(DeviceAuditStatusResponseBody body) {
        View view = View.inflate(getActivity(), R.layout.fragment_device_overdue_subview5, null);
        TextView vdev_time1 = view.findViewById(R.id.vdevice_time1);
        LinearLayout vdev_onebox = view.findViewById(R.id.vdevice_onebox);
        TextView vname1 = view.findViewById(R.id.vname1);
        LinearLayout vdev_twobox = view.findViewById(R.id.vdevice_twobox);
        TextView vname2 = view.findViewById(R.id.vname2);
        TextView vname3 = view.findViewById(R.id.vname3);
        TextView vname4 = view.findViewById(R.id.vname4);
        TextView vdev_time2 = view.findViewById(R.id.vdevice_time2);
        TextView vname5 = view.findViewById(R.id.vname5);
        TextView vdev_time3 = view.findViewById(R.id.vdevice_time3);
        TextView vname6 = view.findViewById(R.id.vname6);


        String agencyMemo = body.agencyMemo;
        String agencyTime = body.agencyTime;
        String createTime = body.createTime;
        List<String> devices = body.devices;
        String operMemo = body.operMemo;
        String operTime = body.operTime;
        String reason = body.reason;

        // Same device rule as the other builders. Only the first two names are ever shown.
        if (devices == null || devices.size() == 0) {
            vdev_onebox.setVisibility(View.GONE);
            vdev_twobox.setVisibility(View.GONE);
        } else if (devices.size() == 1) {
            vdev_onebox.setVisibility(View.VISIBLE);
            vdev_twobox.setVisibility(View.GONE);
            vname1.setText(devices.get(0));
        } else if (devices.size() >= 2) {
            vdev_onebox.setVisibility(View.GONE);
            vdev_twobox.setVisibility(View.VISIBLE);
            vname2.setText(devices.get(0));
            vname3.setText(devices.get(1));
        }

        if (vname4 != null) {
            vname4.setText(reason);
        }
        if (vname5 != null) {
            vname5.setText(agencyMemo);
        }
        if (vdev_time1 != null) {
            vdev_time1.setText(createTime);
        }
        if (vdev_time2 != null) {
            vdev_time2.setText(agencyTime);
        }
        if (vname6 != null) {
            vname6.setText(operMemo);
        }
        if (vdev_time3 != null) {
            vdev_time3.setText(operTime);
        }
        return view;
    }

}
