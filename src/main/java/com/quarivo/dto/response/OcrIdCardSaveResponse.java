/*
 * Fixes the envelope's data type to the OCR save result body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.OcrIdCardSaveResponseBody;

public class OcrIdCardSaveResponse extends BaseResponse<OcrIdCardSaveResponseBody> {
}
