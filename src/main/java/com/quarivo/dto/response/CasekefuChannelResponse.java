/*
 * Extends the envelope as a raw type, so data is typed only by its BaseBody bound.
 */
package com.quarivo.dto.response;

public class CasekefuChannelResponse extends BaseResponse {
}
