/*
 * Carries the app id and platform for the upgrade check, both null until set.
 */
package com.quarivo.dto.request;

public class UpgradeCheckRequest extends BaseRequest {
    public String appId = null;
    public String platform = null;
}
