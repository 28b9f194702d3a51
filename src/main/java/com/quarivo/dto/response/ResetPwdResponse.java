/*
 * Fixes the envelope's data type to the password reset result body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.ResetPwdResponseBody;

public class ResetPwdResponse extends BaseResponse<ResetPwdResponseBody> {
}
