/*
 * Lets the page pick one phone contact. receive keeps the optional parameter and calls
 * requestPermission. That opens the contact picker at once when READ_CONTACTS is held; otherwise
 * it asks through EasyPermissions, and onPermissionsGranted opens the picker later.
 * onActivityResult reads the display name and number from the picked phone row, strips spaces and
 * hyphens from the number, and sends type, name, mobile and platform "0" as JSON under AID_005 to
 * both web views of a HomeWebActivity. A missing number ends in a toast instead of a reply.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstErrors;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidSingleContact;
import com.quarivo.utils.CommonUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * JS请求:从系统通讯录选择单个联系人,回传姓名和手机号码
 */
public class ControllerAidSingleContact extends ControllerBase<ParamAidSingleContact> {

    public ControllerAidSingleContact(Activity activity) {
        super(activity);
    }

    @Override
    public void receive(String key, String rawjson) {
        // A null payload keeps the param of an earlier call, whose type is echoed back.
        if (rawjson != null) {
            setParam(new Gson().fromJson(rawjson, ParamAidSingleContact.class));
        }
        requestPermission();
    }

    /**
     * Public, so it can also run outside receive; the previously stored parameter is then used for
     * the reply.
     */
    public void requestPermission() {
        String[] perms = {Manifest.permission.READ_CONTACTS};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            forwardSystemContact();
        } else {
            // 授权后从onPermissionsGranted打开通讯录
            EasyPermissions.requestPermissions(activity, "请同意读取通讯录权限", BaseActivity.RC_PERMISSION_AID_SINGLE_CONTACT, perms);
        }
    }

    private void forwardSystemContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // 只列出有电话号码的联系人,选中的是一条电话记录
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            // If no contacts app handles the intent, the exception is only logged and nothing is
            // sent.
            activity.startActivityForResult(intent, BaseActivity.RC_PERMISSION_AID_SINGLE_CONTACT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 取消选择时不回传
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri contactData = data.getData();
        String name = null;
        String mobile = null;
        Cursor cursor = null;
        try {
            // The returned Uri points at one phone data row, so only the first cursor row is read.
            cursor = activity.getContentResolver().query(contactData,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            // A null cursor or an empty result leaves mobile null, which leads to the toast below.
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                mobile = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // A row without a number, a failed query or an exception all end here, with a toast and no
        // reply.
        if (mobile == null) {
            CommonUtils.toast(ConstErrors.CONTACTS_EMPTY.getMsg());
            return;
        }
        ParamAidSingleContact contact = new ParamAidSingleContact();
        // Null when no parameter was ever stored on this instance.
        contact.type = getParam() == null ? null : getParam().type;
        contact.name = name;
        // 去掉号码中的空格和连字符,如"138 0013-8000"变为"13800138000"
        contact.mobile = mobile.replaceAll("[\\s-]", "");
        contact.platform = "0";
        send(new Gson().toJson(contact));
    }

    @Override
    public void send(final String jsonstr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof HomeWebActivity) {
                    ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_005_SINGLE_CONTACT, jsonstr);
                    ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_005_SINGLE_CONTACT, jsonstr);
                }
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Picks up the flow that requestPermission paused while the permission request was
        // pending.
        forwardSystemContact();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
