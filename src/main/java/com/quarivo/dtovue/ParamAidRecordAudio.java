/*
 * Bundles the borrower, lender, case and feedback-step details for an audio recording as nullable
 * strings, together with length and tips fields and a copy method.
 */
package com.quarivo.dtovue;

/**
 * 录音
 */
public class ParamAidRecordAudio extends VuePageParam {
    // 借款人姓名
    public String userName = null;
    // 出借人姓名
    public String lenderName = null;
    // 借款人地址
    public String address = null;
    // 还款金额
    public String repayAmount = null;
    // 借款人编号
    public String userId = null;
    // 案件编号
    public String caseId = null;
    // 反馈环节
    public String stepName = null;
    // 反馈日志号
    public String journalId = null;
    // 受让方
    public String assignId = null;
    public String recordLength = null;
    public String recordTips = null;
    /**
     * Builds a fresh instance and copies the nine person, case and step fields; strings are
     * immutable, so the copy shares nothing mutable, while its recordLength and recordTips stay
     * null.
     */
    public ParamAidRecordAudio deepCopy() {
        ParamAidRecordAudio l_param = new ParamAidRecordAudio();
        l_param.userName = this.userName;
        l_param.lenderName = this.lenderName;
        l_param.address = this.address;
        l_param.repayAmount = this.repayAmount;
        l_param.userId = this.userId;
        l_param.caseId = this.caseId;
        l_param.stepName = this.stepName;
        l_param.journalId = this.journalId;
        l_param.assignId = this.assignId;
        return l_param;
    }
}
