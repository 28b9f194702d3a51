/*
 * Fixes the envelope's data type to the payment receipt query body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.CasePayReceiptQueryResponseBody;

public class CasePayReceiptQueryResponse extends BaseResponse<CasePayReceiptQueryResponseBody> {
}
