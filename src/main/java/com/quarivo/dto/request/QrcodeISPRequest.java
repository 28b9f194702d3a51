/*
 * Pairs a user id with an agency id; both are plain strings.
 */
package com.quarivo.dto.request;

public class QrcodeISPRequest extends BaseRequest {
    public String userId;
    public String agencyId;
}
