/*
 * Fixes the envelope's data type to the empty visit report body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.VisitReportCommitResponseBody;

public class VisitReportCommitResponse extends BaseResponse<VisitReportCommitResponseBody> {
}
