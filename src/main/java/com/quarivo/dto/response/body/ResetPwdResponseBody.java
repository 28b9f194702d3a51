/*
 * Reset outcome that holds a status code and a return message, both nullable strings.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

public class ResetPwdResponseBody extends BaseBody {
    public String returnMsg = null;
    public String statusCode = null;
}
