/*
 * Fixes the envelope's data type to the QR code result body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.CaseQrcodeResultResponseBody;

public class CaseQrcodeResultResponse extends BaseResponse<CaseQrcodeResultResponseBody> {
}
