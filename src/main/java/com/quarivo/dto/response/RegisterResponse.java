/*
 * Fixes the envelope's data type to the empty register body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.RegisterResponseBody;

public class RegisterResponse extends BaseResponse<RegisterResponseBody> {
}
