/*
 * Test screen that lists stored customer-service sessions and reads a phone contact in two
 * different ways. Each contact button first requires the storage and contacts permissions.
 * vcontact1 opens a phone picker under request code 5, and vcontact2 opens a contact picker under
 * code 6. onActivityResult sends code 5 to queryContactWay1, which runs a CursorLoader for the
 * number and then a resolver query for the name. It sends code 6 to queryContactWay2, which reads
 * the contact and then its phone rows by CONTACT_ID. Each way writes "number/name" into its own
 * result TextView. Rows in taskbox open the chat SDK's MainActivity for the session that was
 * tapped.
 */
package com.quarivo;

import android.Manifest;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.m7.imkfsdk.MainActivity;
import com.m7.imkfsdk.chat.CaseUserSessionId;
import com.m7.imkfsdk.chat.CasekefuInfoExt;
import com.quarivo.dtovue.ParamAidSingleContact;

import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class WfTestActivity extends BaseActivity implements View.OnClickListener {
    private TextView vcontact1;
    private TextView vcontact1result;
    private TextView vcontact2;
    private TextView vcontact2result;
    private LinearLayout taskbox;

    /**
     * All three must be granted before either contact button does anything; the storage
     * permissions are requested together with READ_CONTACTS.
     */
    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_CONTACTS};
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wftest);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
    }


    @Override
    public void initViews() {
        super.initViews();
        vcontact1=findViewById(R.id.vcontact1);
        vcontact1result=findViewById(R.id.vcontact1result);
        vcontact2=findViewById(R.id.vcontact2);
        vcontact2result=findViewById(R.id.vcontact2result);
        vcontact1.setOnClickListener(this);
        vcontact2.setOnClickListener(this);
        initTaskbox();
    }

    private void initTaskbox()
    {
        taskbox=findViewById(R.id.taskbox);
        // One row is added per session that readSessionIdValid returns; an empty result adds no
        // rows.
        for (final CaseUserSessionId session : CasekefuInfoExt.readSessionIdValid(this))
        {
            TextView txSession=new TextView(this);
            // For example, name "A" and caseId "7" give the text "A##7##"; a null field prints as
            // "null".
            txSession.setText(""+session.name+"##"+session.caseId+"##");
            taskbox.addView(txSession, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            txSession.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The session name fills both the name and the title extras, and the ext extra
                    // is always an empty map.
                    Intent intent=new Intent(WfTestActivity.this.getBaseContext(), MainActivity.class);
                    intent.putExtra(MainActivity.KEY_CASEKEFU_INFO_NAME, session.name);
                    intent.putExtra(MainActivity.KEY_CASEKEFU_INFO_TITLE, session.name);

                    intent.putExtra(MainActivity.KEY_CASEKEFU_INFO_EXT, new HashMap<String,String>());
                    intent.putExtra(MainActivity.KEY_CASEKEFU_INFO_USERID, session.userId);
                    intent.putExtra(MainActivity.KEY_CASEKEFU_INFO_CASEID, session.caseId);
                    WfTestActivity.this.startActivity(intent);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // If any permission is missing, the click only starts the request under code 1 and is then
        // dropped, so the user has to tap again after granting; onPermissionsGranted here only
        // calls super.
        if(!EasyPermissions.hasPermissions(WfTestActivity.this, permissions))
        {
            EasyPermissions.requestPermissions(WfTestActivity.this,
                    "系统需要存储和读取通讯录权限请同意",1, permissions);
            return;
        }
        if(v==vcontact1)
        {
            forwardSystemContact();
        }
        if(v==vcontact2)
        {
            // Request code 6 sends the result to queryContactWay2, which reads Contacts columns
            // such as _ID and DISPLAY_NAME from the returned URI.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            startActivityForResult(intent, 6);

        }
    }

    private void forwardSystemContact()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        try {
            // Intent.setType clears the data URI set just above, so the picker is chosen by the
            // phone MIME type alone; code 5 sends its result to queryContactWay1.
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //way one
    private void queryContactWay1(final Uri contactData)
    {
        System.out.println("way1的URI是"+contactData);
        try
        {
            // Asks only for the NUMBER column of the picked URI; rows arrive later in the
            // listener, after startLoading.
            CursorLoader cursorLoader = new CursorLoader(WfTestActivity.this, contactData,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null,null);
            Loader.OnLoadCompleteListener<Cursor> loadCompleteListener=new
                    Loader.OnLoadCompleteListener<Cursor>() {

                        @Override
                        public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
                            // The non-null branch is empty; only a null cursor ends the callback
                            // early.
                            if (cursor != null) {

                            } else {
                                Log.i("contact","way1 error: 没有游标无法继续");
                                return;
                            }
                            String usernumber = null;
                            String username = null;
                            final int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            // 判断游标是否为空
                            if (cursor.moveToFirst()) {
                                String phoneNumber = cursor.getString(phoneNumberIndex);
                                System.out.println("系统的手机号为" + phoneNumber);
                                usernumber = phoneNumber;
                                Log.i("contact", "way1 系统的手机号为" + phoneNumber);
                            } else {
                                Log.i("contact","way1 error: 姓名游标查询失败");
                            }
                            // Closed here because the same URI is queried again below, this time
                            // with all columns, to read DISPLAY_NAME.
                            cursor.close();

                            ContentResolver contentResolver = getContentResolver();
                            Cursor pCursor = contentResolver.query(
                                    contactData,
                                    null,
                                    null, null, null);

                            if (pCursor != null) {
                                Log.i("contact","way1  , 姓名游标 开始 查询姓名");
                                pCursor.moveToFirst();
                                String name = pCursor.getString(pCursor.getColumnIndex(
                                        ContactsContract.Contacts.DISPLAY_NAME));
                                username = name;
                                ParamAidSingleContact contact = new ParamAidSingleContact();
                                contact.mobile = usernumber;
                                contact.name = name;
                                contact.platform = "0";
                                pCursor.close();
                            } else {
                                Log.i("contact","way1 error: 姓名游标，没有游标无法继续");
                            }
                            Log.i("contact","way1 的查询结果:" + usernumber + "/" + username);
                            final String tmpUsernumber=usernumber;
                            final String tmpUsername=username;

                            // Posting through runOnUiThread keeps the label update on the UI
                            // thread whichever thread delivered the load.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vcontact1result.setText("way1:" + tmpUsernumber + "/" + tmpUsername);
                                }
                            });
                        }
                    };
            cursorLoader.registerListener(1,loadCompleteListener);
            cursorLoader.startLoading();

        }catch (Throwable e)
        {
            // This catch covers only building and starting the loader; anything thrown inside
            // onLoadComplete happens later, outside this try.
            vcontact1result.setText("way1 error:"+e.getMessage());
            Log.i("contact","way1 error:"+e.getMessage());
        }

    }


    //way two get contact
    private void queryContactWay2(final Uri uri)
    {
        Log.i("contact","way2的URI是"+uri);
        final ContentResolver contentResolver = this.getContentResolver();
        // managedQuery ties the cursor to the activity lifecycle, so the activity handles closing
        // it.
        Cursor cursor = managedQuery(uri, null, null, null, null);
            String number=null;
            String name=null;
        // With a null cursor or zero rows both values stay null, and the label reads
        // "way2:null/null".
        if (cursor != null && cursor.getCount()>0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));


            // 获得联系人的电话号码列表：

            Cursor phone = contentResolver.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

            // Each pass overwrites number, so for a contact with several numbers only the last row
            // is shown; with no rows it stays null.
            while(phone.moveToNext())
            {
                number= phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                System.out.println(number+" (" + name + ")");
                Log.i("contact","way2  的phone cursor的信息为"+number+"/"+name);

            }

        }else
        {
            Log.i("contact","way2 没有cursor");
        }
        vcontact2result.setText("way2:"+number+"/"+name);
        Log.i("contact","way2  的cursor的信息为"+number+"/"+name);
    }
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode,perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode,perms);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Writes ten identical log lines for every result, whatever the request code.
        for(int is=0;is<10;is++)
        {
            Log.i("contact","wfTestActivity 过来了系统");

        }
        // Codes 5 and 6 come from the two pickers; any other code falls through both checks and
        // does nothing.
        if(requestCode==5) {
            Log.i("contact","wfTestActivity way1");
            // onActivityResult already runs on the UI thread, so runOnUiThread executes this block
            // at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getBaseContext(), "反馈系统来啦way1", Toast.LENGTH_LONG).show();
                    // The label shows this placeholder until queryContactWay1 later replaces it
                    // with its result.
                    vcontact1result.setText("反馈系统来啦way1");
                    Log.i("contact","反馈系统来啦way1");
                    // the picker returns no intent when cancelled
                    if (data != null) {
                        queryContactWay1(data.getData());
                    }
                }
            });
        }
        if(requestCode==6) {
            Log.i("contact","wfTestActivity way2");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Toast.makeText(getBaseContext(), "反馈系统来啦way2", Toast.LENGTH_LONG).show();
                        vcontact2result.setText("反馈系统来啦way2");
                        Log.i("contact","反馈系统来啦way2");
                        // A cancelled picker leaves data null; the exception this throws is caught
                        // below, so the label keeps the placeholder text.
                        queryContactWay2(data.getData());
                    }catch (Throwable e)
                    {
                        e.printStackTrace();
                        Log.i("contact","反馈系统来啦way2 执行失败");
                    }
                }
            });
        }
    }
}
