package com.quarivo.borrower.model;

import android.content.Context;

import com.quarivo.borrower.model.message.MessageBean;
import com.quarivo.borrower.model.message.MessageType;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.response.body.LoginResponseBody;

import java.util.Observable;

public class CacheManager extends Observable {

    private static final CacheManager ourInstance = new CacheManager();


    private String mobno;//手机号码
    private String token;//登录之后的关联 token
    private String userId;
    private String isAuditUser;
    private String userName;
    private String clerkId;

    public static CacheManager me() {
        return ourInstance;
    }

    private CacheManager() {
    }

    public String getMobno() {
        return mobno;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getIsAuditUser() {
        return isAuditUser;
    }

    public String getUserName() {
        return userName;
    }

    public String getClerkId() {
        return clerkId;
    }

    public void setUserNameClerkId(String userName, String clerkId) {
        this.userName = userName;
        this.clerkId = clerkId;
    }

    public boolean isLogin() {
        return token != null && mobno != null && userId != null;
    }

    public void setLoginInfo(String token, String mobno, String userId, String isAuditUser) {
        this.token = token;
        this.mobno = mobno;
        this.userId = userId;
        this.isAuditUser = isAuditUser;
    }

    public void clearLoginInfo() {
        this.token = null;
        this.mobno = null;
        this.userId = null;
        this.isAuditUser = null;
        setUserNameClerkId(null, null);
        setIntentQrcodeNavback(null);
    }

    public void notifyMessage(MessageBean message) {
        setChanged();
        notifyObservers(message);
    }

    public void notifyMessage(MessageType type, Object data) {
        notifyMessage(new MessageBean(type, data));
    }

    public BaseHeader buildBaseHeader() {
        BaseHeader header = new BaseHeader();
        header.sign = "";
        header.token = token;
        header.userId = userId;
        return header;
    }


    public boolean isCachedToken(Context context) {
        String json = CacheSharePreference.readLoginJson(context);
        if (json != null && json.length() > 0) {
            LoginResponseBody loginBody = OKHttpUtils.newGson().fromJson(json, LoginResponseBody.class);
            String userId = loginBody.userId;
            String mobile = loginBody.mobile;
            String token = loginBody.token;
            String isAuditUser = loginBody.isAuditUser;
            String userName = loginBody.userName;
            String clerkId = loginBody.clerkId;
            if (token != null && token.length() > 0) {
                CacheManager.me().setLoginInfo(token, mobile, userId, isAuditUser);
                me().setUserNameClerkId(userName, clerkId);
                return true;
            } else
                return false;
        }
        return false;
    }


    private IntentQrcodeNavback intentQrcodeNavback;

    public void setIntentQrcodeNavback(IntentQrcodeNavback intentQrcodeNavback) {
        this.intentQrcodeNavback = intentQrcodeNavback;
    }

    public IntentQrcodeNavback getIntentQrcodeNavback() {
        return this.intentQrcodeNavback;
    }

}
