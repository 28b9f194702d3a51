package com.quarivo.dtovue;

import com.quarivo.dto.entity.IntentReportResult;

/**
 * 扫码支付
 */
public class ParamAidQrcodePayFailureNavback extends VuePageParam {
    /**
     * 支付结果
     */
    public IntentReportResult intent;
}
