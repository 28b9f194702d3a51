/*
 * Callback that receives a list of CaseUserSessionId values on success.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import com.m7.imkfsdk.chat.CaseUserSessionId;

import java.util.List;

public interface IChatUnreadMsgCallback {
    public void onSuccess(List<CaseUserSessionId> msgList);
}
