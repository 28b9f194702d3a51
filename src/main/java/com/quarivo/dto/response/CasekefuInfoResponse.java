/*
 * Fixes the envelope's data type to the body holding a name, a title and an ext map.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.CasekefuInfoResponseBody;

public class CasekefuInfoResponse extends BaseResponse<CasekefuInfoResponseBody> {
}
