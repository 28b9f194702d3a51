/*
 * Carries only a user id, which is null until set.
 */
package com.quarivo.dto.request;

public class CasekefuChannelRequest extends BaseRequest{
    public String userId = null;
}
