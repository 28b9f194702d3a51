/*
 * Visit report payload sent as the caseResult of a VisitReportCommitRequest, holding attached
 * files, result, repayment promise and location. Every field starts null, and repay is a boxed
 * Boolean so it can stay unset, which is distinct from false.
 */
package com.quarivo.dto.entity;

import com.quarivo.dto.request.BaseRequest;

import java.util.List;

public class VisitReportCommitBean extends BaseRequest {
    /**
     * images:[
     * {
     * uri:'',
     * type:'',
     * }
     * ]
     */
    public List<CaseAbandonFileBean> images = null;
    public String reason = null;//原因
    public Boolean repay = null;//还款承诺，true有，false无
    public String repayAmount = null;//承诺时为承诺金额，不承诺时是本期应还款金额
    public String result = null;//上报结果

    public String latitude = null;//纬度
    public String longitude = null;//经度
    public String repayType = null;
    public String resultCode = null;
    public String payType = null;//付款方式
}
