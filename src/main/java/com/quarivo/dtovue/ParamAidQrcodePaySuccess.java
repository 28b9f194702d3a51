package com.quarivo.dtovue;

/**
 * 扫码支付
 */
public class ParamAidQrcodePaySuccess extends VuePageParam {
    // 受让方
    public String assignId = null;
    // 借款人编号
    public String userId = null;
    // token
    public String token = null;
    // 提前还款金额
    public String amount = null;
    // 响应码
    public String respCode = null;
    // 该订单我方记录的唯一ID
    public String orderId = null;
    // 拿到二维码的时间
    public String transTime = null;
}
