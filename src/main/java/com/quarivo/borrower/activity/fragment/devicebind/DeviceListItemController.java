/*
 * Builds one device card view and wires its behaviour. It inflates the item layout and attaches
 * toggle handlers for the expand arrow and the selection icon; these handlers write back into
 * caller-owned maps keyed by the card index. It then paints the initial state from those maps and
 * fills the text fields from the bean. When supportClick is set, the action button's label,
 * visibility and target screen depend on the bean's status string and flag. The caller must put
 * entries for index into both maps before calling.
 */
package com.quarivo.borrower.activity.fragment.devicebind;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.R;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.model.tracker.TrackerController;
import com.quarivo.dto.entity.DeviceBindBean;
import com.quarivo.dto.entity.IntentDeviceOperation;

import java.util.Map;

public class DeviceListItemController {

    /**
     * @param supportClick 是否显示操作按钮    true 显示并可点击  false 隐藏
     */
    public static View buildViewItem(final Activity activity, final DeviceBindBean bean, final int index,
                                     final Map<Integer, Boolean> checkMap,
                                     final Map<Integer, Boolean> arrowMap, boolean showRadio, boolean supportClick, final IntentDeviceOperation operation) {
        final View itemView = View.inflate(activity, R.layout.layout_device_binditem, null);

        final LinearLayout vcard = itemView.findViewById(R.id.vcard);

        final LinearLayout vcardHeader = itemView.findViewById(R.id.vcard_header);
        final TextView vcardTitle = itemView.findViewById(R.id.vcard_title);
        final TextView vcardHint = itemView.findViewById(R.id.vcard_hint);
        final ImageView vcardArrow = itemView.findViewById(R.id.vcard_arrow);

        final LinearLayout vcardContent = itemView.findViewById(R.id.vcard_content);

        final TextView vconfirm = itemView.findViewById(R.id.vconfirm);
        final TextView vdeviceTime = itemView.findViewById(R.id.vdevice_time);
        final TextView vdeviceOs = itemView.findViewById(R.id.vdevice_os);
        final TextView vdeviceModal = itemView.findViewById(R.id.vdevice_modal);
        final TextView vdeviceUuid = itemView.findViewById(R.id.vdevice_uuid);
        final View vconfirmWrapper = itemView.findViewById(R.id.vconfirmwrapper);

        // 单选选中icon
        final ImageView vcardRadius = itemView.findViewById(R.id.vcard_radius);
        final View vcardRadiusWrapper = itemView.findViewById(R.id.vcard_radiuswrapper);
        final View vcardArrowWrapper = itemView.findViewById(R.id.vcard_arrowwrapper);
        // showRadio only shows or hides the icon. Its wrapper keeps its click handler either way,
        // so a tap on the wrapper still toggles checkMap.
        if (showRadio) {
            vcardRadius.setVisibility(View.VISIBLE);
        } else {
            vcardRadius.setVisibility(View.GONE);
        }

        vcardArrowWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the expanded flag. For example, false becomes true, the details become
                // visible and the shouqi icon is shown. The map is updated first so the caller
                // sees the new state, and unboxing requires the key to be present.
                if (arrowMap.get(index)) {
                    arrowMap.put(index, false);
                    vcardContent.setVisibility(View.GONE);
                    vcardArrow.setImageResource(R.drawable.shebeiliebiao_icon_zhankai);
                } else {
                    arrowMap.put(index, true);
                    vcardContent.setVisibility(View.VISIBLE);
                    vcardArrow.setImageResource(R.drawable.shebeiliebiao_icon_shouqi);
                }
            }
        });

        vcardRadiusWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle pattern for selection: the map holds the state and the icon only
                // mirrors it.
                if (checkMap.get(index)) {
                    checkMap.put(index, false);
                    vcardRadius.setImageResource(R.drawable.qitacailiao_wxz);
                } else {
                    checkMap.put(index, true);
                    vcardRadius.setImageResource(R.drawable.qitacailiao_xz);
                }
            }
        });

        // When supportClick is true, the listener set at the end of the method replaces this one;
        // otherwise clicks on the button do nothing.
        vconfirm.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {

            }
        });

        // The initial render mirrors the maps, so a card rebuilt with stored true values opens
        // expanded and checked.
        if (arrowMap.get(index)) {
            vcardContent.setVisibility(View.VISIBLE);
            vcardArrow.setImageResource(R.drawable.shebeiliebiao_icon_shouqi);
        } else {
            vcardContent.setVisibility(View.GONE);
            vcardArrow.setImageResource(R.drawable.shebeiliebiao_icon_zhankai);
        }

        if (checkMap.get(index)) {
            vcardRadius.setImageResource(R.drawable.qitacailiao_xz);
        } else {
            vcardRadius.setImageResource(R.drawable.qitacailiao_wxz);
        }

        final  String id = bean.id;
        final String platform = bean.platform;
        final String model = bean.model;
        final String deviceId = bean.deviceId;
        final String bindTime = bean.bindTime;
        final  String  status = bean.status;
        final String statusDesc = bean.statusDesc;


        final  String auditId = bean.auditId;

        // The model is shown both in the header title and in the details section.
        vdeviceOs.setText(platform);
        vdeviceModal.setText(model);
        vdeviceTime.setText(bindTime);
        vdeviceUuid.setText(deviceId);
        vcardTitle.setText(model);
        vcardHint.setText(statusDesc);

        // Sets the default visibility of the action area, which the status checks below refine.
        if (supportClick) {
            vconfirmWrapper.setVisibility(View.VISIBLE);
        } else {
            vconfirmWrapper.setVisibility(View.GONE);
        }

        if (supportClick) {

            // Status "1" with flag "true" shows the unbind action, and any other flag hides the
            // whole action area. Status "2" shows the progress action. Any other status leaves the
            // button text as the layout defines it, while the wrapper stays visible.
            if("1".equals(status)){  // status 1表示申请解绑 2表示审核中
                vconfirm.setText("申请解绑");

                if("true".equals(bean.flag)){
                    vconfirmWrapper.setVisibility(View.VISIBLE);
                    vconfirm.setVisibility(View.VISIBLE);
                }else {
                    vconfirmWrapper.setVisibility(View.GONE);
                }

            }else if("2".equals(status)){
                vconfirm.setText("查看进度");
                vconfirm.setVisibility(View.VISIBLE);
            }

            // Builds a fresh operation marked FROM_TMP that carries this bean, instead of reusing
            // the caller's operation. The progress screen reads deviceBindBean.auditId from it,
            // and that screen's back button sends FROM_TMP back to the device list. status is
            // captured as final, so the branch follows the value at build time.
            vconfirm.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View view) {
                    if("1".equals(status)){
                        TrackerController.logDeviceList(activity, "申请解绑");
                        IntentDeviceOperation operation1 = new IntentDeviceOperation();
                        operation1.from = IntentDeviceOperation.FROM_TMP;
                        operation1.deviceBindBean = bean;
                        HomeWebActivity.replaceDeviceFragment(activity, EnumDeviceFragmentTag.DeviceUnbindSingleFragment, operation1);
                    }else if("2".equals(status)){ // 进入审核中
                        TrackerController.logDeviceList(activity, "查看进度");
                        IntentDeviceOperation operation1 = new IntentDeviceOperation();
                        operation1.from = IntentDeviceOperation.FROM_TMP;
                        operation1.deviceBindBean = bean;
                        HomeWebActivity.replaceDeviceFragment(activity, EnumDeviceFragmentTag.DeviceOverduceFragment, operation1);
                    }
                }
            });
        }

        return itemView;
    }
}
