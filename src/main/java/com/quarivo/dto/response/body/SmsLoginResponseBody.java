/*
 * Holds only the login token string, which starts as null.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

public class SmsLoginResponseBody extends BaseBody {
    public String loginToken;
}
