/*
 * Identifies one payment order by user, assignment and order id for a receipt query.
 */
package com.quarivo.dto.request;

public class CasePayReceiptQueryRequest extends BaseRequest {
    public String userId;
    public String assignId;
    public String orderId;
}
