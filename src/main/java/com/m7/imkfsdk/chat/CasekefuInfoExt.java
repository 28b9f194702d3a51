package com.m7.imkfsdk.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.m7.imkfsdk.KfStartHelper;
import com.m7.imkfsdk.MainActivity;
import com.moor.imkf.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Case session info taken from Intent extras and kept in one SharedPreferences file. The same file
 * also holds the set of per-session JSON records.
 */
public class CasekefuInfoExt implements Serializable {

    private String name = null;
    private String title = null;
    public HashMap<String, String> ext = null;
    private String userId = null;
    private String caseId = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public HashMap<String, String> getExt() {
        return ext;
    }

    public void setExt(HashMap<String, String> ext) {
        this.ext = ext;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    static final String FILE_CASEKEFU_INFO_NAME = "FILE_CASEKEFU_INFO_NAME";

    public static boolean IS_DATA_CONFIGURE = false;

    /**
     * apply() writes asynchronously. ext is stored as JSON text, and a null ext is stored as
     * "null".
     */
    public static void write(Context context, CasekefuInfoExt infoExt) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_CASEKEFU_INFO_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putString("name", infoExt.getName())
                .putString("title", infoExt.getTitle())
                .putString("userId", infoExt.getUserId())
                .putString("ext", new Gson().toJson(infoExt.getExt()))
                .putString("caseId", infoExt.getCaseId())
                .apply();
    }

    static final String KEY_FIELD_CASEKEFU_INFO = "KEY_FIELD_CASEKEFU_INFO";

    /**
     * Missing keys come back as empty strings, never null. ext stays as its raw JSON string.
     */
    public static HashMap<String, String> read(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_CASEKEFU_INFO_NAME, Context.MODE_PRIVATE);
        HashMap<String, String> map = new HashMap<>();
        map.put("name", sharedPreferences.getString("name", ""));
        map.put("title", sharedPreferences.getString("title", ""));
        map.put("userId", sharedPreferences.getString("userId", ""));
        map.put("ext", sharedPreferences.getString("ext", ""));
        map.put("caseId", sharedPreferences.getString("caseId", ""));
        return map;
    }

    static final String KEY_FIELD_SET_SESSIONID = "KEY_FIELD_SET_SESSIONID";

    /**
     * 写入sessionId,负责更新保存
     *
     * @param sessionId_helper 新增的sessionId参数
     */
    @SuppressWarnings("unchecked")
    public static void writeSessionId(Context context, CaseUserSessionId sessionId_helper) {
        // This list already leaves out records older than a week, so every write also prunes
        // expired sessions.
        ArrayList<CaseUserSessionId> list_sessionId = readSessionIdValid(context);

        ArrayList<CaseUserSessionId> list_helper = new ArrayList<>();

        //根据id属性，进行去重
        if (list_sessionId != null && list_sessionId.size() > 0) {

            for (CaseUserSessionId helper : list_sessionId) {

                boolean isExist = false;

                for (CaseUserSessionId helper_1 : list_helper) {
                    if (helper_1.id.equals(helper.id)) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    list_helper.add(helper);
                }
            }
        }

        // 更新sessionId_helper
        boolean isExist = false;
        // An existing record only has its startTime refreshed. Its name and unreadCount stay as
        // stored.
        for (CaseUserSessionId helper : list_helper) {

            if (helper.id.equals(sessionId_helper.id)) {
                helper.startTime = sessionId_helper.startTime;
                isExist = true;
                break;
            }

        }

        if (!isExist) {
            list_helper.add(sessionId_helper);
        }


        // Each record is stored as its JSON string, and the whole set replaces the old one.
        Set<String> set_caseUserSessionId = new HashSet<>();
        for (CaseUserSessionId helper : list_helper) {
            set_caseUserSessionId.add(new Gson().toJson(helper));
        }


        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_CASEKEFU_INFO_NAME, Context.MODE_PRIVATE);
        // The set passed here is built fresh each time, because the set returned by getStringSet
        // must not be modified.
        sharedPreferences.edit()
                .putStringSet(KEY_FIELD_SET_SESSIONID, set_caseUserSessionId)
                .apply();
    }




    /**
     * 读取sessionId_helper参数
     */
    @SuppressWarnings("unchecked")
    public static Set<String> readSessionId(Context context) {
        // Returns null when nothing has been stored yet.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_CASEKEFU_INFO_NAME, Context.MODE_PRIVATE);
        Set<String> set_caseUserSessionId;
        set_caseUserSessionId = sharedPreferences.getStringSet(KEY_FIELD_SET_SESSIONID, null);
        return set_caseUserSessionId;
    }


    /**
     * Never returns null; the list may be empty. Records with no startTime or one older than a
     * week are skipped.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<CaseUserSessionId> readSessionIdValid(Context context) {
        Set<String> set_caseUserSessionId;
        set_caseUserSessionId = readSessionId(context);

        ArrayList<CaseUserSessionId> list_caseUserSessionId = new ArrayList<>();
        if (set_caseUserSessionId != null && set_caseUserSessionId.size() > 0) {

            for (String value : set_caseUserSessionId) {
                CaseUserSessionId sessionId = new Gson().fromJson(value, CaseUserSessionId.class);

                if (sessionId.isValidStartTime()) {
                    list_caseUserSessionId.add(sessionId);
                }
            }

        }
        return list_caseUserSessionId;
    }


    /**
     * Returns false with no side effects when required extras are missing. Otherwise it saves the
     * info, records the session with the current time, then starts the chat. The session id is
     * userId + caseId. For example, "u1" and "c2" give "u1c2", and a missing caseId gives
     * "u1null".
     */
    public static boolean openChatroom(Activity activity, Intent intent) {
        CasekefuInfoExt infoExt = build(intent);
        if (infoExt == null) {
            return false;
        }

        // The info is saved before the chat starts.
        CasekefuInfoExt.write(activity, infoExt);

        {
            CaseUserSessionId sessionId = new CaseUserSessionId();
            sessionId.id = (infoExt.getUserId() + infoExt.getCaseId());
            sessionId.name = infoExt.getTitle();
            sessionId.caseId = infoExt.getCaseId();
            sessionId.userId = infoExt.getUserId();
            sessionId.startTime = System.currentTimeMillis();
            CasekefuInfoExt.writeSessionId(activity, sessionId);
        }


        KfStartHelper kfStartHelper = new KfStartHelper(activity);
        kfStartHelper.initSdkChat(MainActivity.accessId, infoExt.getTitle(), infoExt.getUserId() + infoExt.getCaseId());

        return true;
    }

    /**
     * caseId is not among the required extras, so it may be null.
     */
    public static CasekefuInfoExt build(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra(MainActivity.KEY_CASEKEFU_INFO_NAME) &&
                    intent.hasExtra(MainActivity.KEY_CASEKEFU_INFO_TITLE) &&
                    intent.hasExtra(MainActivity.KEY_CASEKEFU_INFO_EXT) &&
                    intent.hasExtra(MainActivity.KEY_CASEKEFU_INFO_USERID)
                    ) {
                String name = intent.getStringExtra(MainActivity.KEY_CASEKEFU_INFO_NAME);
                String title = intent.getStringExtra(MainActivity.KEY_CASEKEFU_INFO_TITLE);
                // This extra must hold a HashMap<String, String>.
                HashMap<String, String> ext = (HashMap<String, String>) intent.getSerializableExtra(MainActivity.KEY_CASEKEFU_INFO_EXT);
                String userId = intent.getStringExtra(MainActivity.KEY_CASEKEFU_INFO_USERID);
                String caseId = intent.getStringExtra(MainActivity.KEY_CASEKEFU_INFO_CASEID);
                CasekefuInfoExt infoExt = new CasekefuInfoExt();
                infoExt.setName(name);
                infoExt.setTitle(title);
                infoExt.setExt(ext);
                infoExt.setUserId(userId);
                infoExt.setCaseId(caseId);
                return infoExt;
            }
        }
        return null;
    }


}
