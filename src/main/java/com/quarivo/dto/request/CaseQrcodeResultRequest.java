/*
 * Carries the same user, assignment and order ids as CasePayReceiptQueryRequest.
 */
package com.quarivo.dto.request;

public class CaseQrcodeResultRequest extends BaseRequest {
    public String userId;
    public String assignId;
    public String orderId;
}
