/*
 * Pairs a user id with a uuid; both are plain strings with no defaults.
 */
package com.quarivo.dto.request;

public class QrcodePCLoginRequest extends BaseRequest {
    public String userId;
    public String uuid;
}
