package com.m7.imkfsdk.chat;

import android.support.annotation.Keep;

@Keep
public class CaseUserSessionId {

    @Keep
    public String id;			//userid+caseid
    @Keep
    public int unreadCount = 0;	//未读消息

    @Keep
    public String userId;		//userid
    @Keep
    public String caseId;		//caseid
    @Keep
    public String name;			//客服昵称
    @Keep
    public long startTime;		//开启时间


    // 是否有效的startTime，当前时间与startTime大于一周，则无效
    public boolean isValidStartTime() {
        //一周的毫秒值
        long duration = 7 * 24 * 60 * 60 * 1000;
       // The week is 604,800,000 ms, which still fits in an int. A startTime of 0 or below never
       // counts as valid.
       return startTime > 0 && ((System.currentTimeMillis() - duration) < startTime);
    }

}
