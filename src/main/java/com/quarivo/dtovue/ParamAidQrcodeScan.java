package com.quarivo.dtovue;

import com.quarivo.dto.entity.IntentReportResult;

/**
 * 扫码支付
 */
public class ParamAidQrcodeScan extends VuePageParam {
    // 受让方
    public String assignId = null;
    // 借款人编号
    public String userId = null;
    // token
    public String token = null;
    // 提前还款金额
    public String amount = null;
    // 载体：由IntentReportResult携带着
    public IntentReportResult intent;
}
