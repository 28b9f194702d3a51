/*
 * Fixes the envelope's data type to the login result body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.LoginResponseBody;

public class LoginResponse extends BaseResponse<LoginResponseBody> {
}
