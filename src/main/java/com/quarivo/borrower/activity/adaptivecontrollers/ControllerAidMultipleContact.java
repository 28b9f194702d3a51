package com.quarivo.borrower.activity.adaptivecontrollers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidMultipleContact;
import com.quarivo.dtovue.ParamAidSingleContact;
import com.quarivo.utils.contacts.ContactsSimReader;
import com.quarivo.utils.contacts.UserContactItem;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * JS请求:读取通讯录(手机和SIM卡)的全部联系人,回传姓名和手机号码列表
 */
public class ControllerAidMultipleContact extends ControllerBase<ParamAidMultipleContact> {
    public ControllerAidMultipleContact(Activity activity) {
        super(activity);
    }


    @Override
    public void send(final String params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof HomeWebActivity) {
                    ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_006_MULTIPLE_CONTACT, params);
                    ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_006_MULTIPLE_CONTACT, params);
                }
            }
        });
    }

    @Override
    public void receive(String key, String rawjson) {
        Gson gson = new Gson();
        // A null payload leaves any param stored by an earlier call in place.
        if (rawjson != null) {
            setParam(gson.fromJson(rawjson, ParamAidMultipleContact.class));
        }
        requestPermission();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        readContacts();
    }

    /**
     * 读取手机通讯录中有号码的联系人,再加上SIM卡联系人
     */
    private void readContacts() {
        List<ParamAidSingleContact> contacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                contacts.add(buildContact(cursor.getString(0), cursor.getString(1)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (UserContactItem item : ContactsSimReader.searchSimMobile(activity)) {
            contacts.add(buildContact(item.getUserName(), item.getMobileNumber()));
        }
        ParamAidMultipleContact result = new ParamAidMultipleContact();
        result.type = getParam() == null ? null : getParam().type;
        result.contacts = contacts;
        result.platform = "0";
        send(new Gson().toJson(result));
    }

    private static ParamAidSingleContact buildContact(String name, String mobile) {
        ParamAidSingleContact contact = new ParamAidSingleContact();
        contact.type = "mobile";
        contact.name = name;
        // 去掉号码中的空格和连字符,与单选联系人一致
        contact.mobile = mobile == null ? null : mobile.replaceAll("[\\s-]", "");
        contact.platform = "0";
        return contact;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void requestPermission(){
        String[] perms = {Manifest.permission.READ_CONTACTS};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            readContacts();
        } else {
            // 授权后从onPermissionsGranted读取
            EasyPermissions.requestPermissions(activity, "请同意读取通讯录权限", BaseActivity.RC_PERMISSION_AID_MULTIPLE_CONTACT, perms);
        }
    }
}
