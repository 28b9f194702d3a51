package com.m7.imkfsdk.chat;

/**
 * Result of an unread-count query. onFailure carries no detail.
 */
public interface CaseUnreadMsgCallback {

    void onSuccess(String userId, int allUnreadMessage);

    void onFailure();
}
