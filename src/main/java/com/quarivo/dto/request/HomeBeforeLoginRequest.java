/*
 * Holds a single app id field, which is null until set.
 */
package com.quarivo.dto.request;

public class HomeBeforeLoginRequest extends BaseRequest{
    public String appId = null;  //渠道
}
