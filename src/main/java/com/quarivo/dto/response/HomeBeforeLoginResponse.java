/*
 * Fixes the envelope's data type to the pre-login home content body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.HomeBeforeLoginResponseBody;

public class HomeBeforeLoginResponse extends BaseResponse<HomeBeforeLoginResponseBody> {
}
