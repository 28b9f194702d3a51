/*
 * Fixes the envelope's data type to the upgrade check body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.UpgradeCheckResponseBody;

public class UpgradeCheckResponse extends BaseResponse<UpgradeCheckResponseBody> {
}
