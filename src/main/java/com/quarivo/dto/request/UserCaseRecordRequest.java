/*
 * Wraps one UserCaseRecordParam, null until set, together with the user id.
 */
package com.quarivo.dto.request;

import com.quarivo.dto.entity.UserCaseRecordParam;

public class UserCaseRecordRequest extends BaseRequest{
    public String userId;
    public UserCaseRecordParam recordParam = null;
}
