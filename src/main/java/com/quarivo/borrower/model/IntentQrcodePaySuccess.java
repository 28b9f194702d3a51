/*
 * Carries the arguments for the QR-code payment result page as a Serializable bean of plain
 * getters and setters that check nothing. amount and transactionTime stay unparsed strings. Java
 * serialization of an instance also writes the intent field, so a non-null IntentReportResult must
 * itself be serializable or writing fails with NotSerializableException. The enum field is always
 * serializable.
 */
package com.quarivo.borrower.model;

import com.quarivo.borrower.activity.qrcode.EnumQrcodeOperator;
import com.quarivo.dto.entity.IntentReportResult;

import java.io.Serializable;

/**
 * 扫码支付结果页的参数; 字段名与 ParamAidQrcodePaySuccess 一致, 可以直接由 H5 的 JSON 解析
 */
public class IntentQrcodePaySuccess implements Serializable {
    // 受让方
    private String assignId;
    // 借款人编号
    private String userId;
    // token
    private String token;
    // 还款金额
    private String amount;
    // 该订单我方记录的唯一ID
    private String orderId;
    // 交易时间
    private String transactionTime;
    // 上报来源
    private IntentReportResult intent;
    // 支付结果状态
    private EnumQrcodeOperator enumQrcodeOperator;

    public String getAssignId() {
        return assignId;
    }

    public void setAssignId(String assignId) {
        this.assignId = assignId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Stored exactly as given; no numeric format or range is checked here.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    /**
     * May be null when the page was opened without a report source; nothing here fills it in.
     */
    public IntentReportResult getIntent() {
        return intent;
    }

    public void setIntent(IntentReportResult intent) {
        this.intent = intent;
    }

    public EnumQrcodeOperator getEnumQrcodeOperator() {
        return enumQrcodeOperator;
    }

    public void setEnumQrcodeOperator(EnumQrcodeOperator enumQrcodeOperator) {
        this.enumQrcodeOperator = enumQrcodeOperator;
    }
}
