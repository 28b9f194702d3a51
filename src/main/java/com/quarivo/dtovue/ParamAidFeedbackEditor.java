package com.quarivo.dtovue;

/**
 * 意见反馈详情页
 */
public class ParamAidFeedbackEditor extends VuePageParam {
    // HomeMine:我的频道;NoticeNotice:通知频道;
    public String from = null;
    // FeedbackLanding:聊天落点;NoticeList:通知列表;
    public String to = null;
    // 额外参数
    public String extras = null;
}
