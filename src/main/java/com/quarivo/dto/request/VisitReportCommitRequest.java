/*
 * Wraps a VisitReportCommitBean as caseResult, together with the user and assignment ids; all are
 * null until set.
 */
package com.quarivo.dto.request;

import com.quarivo.dto.entity.VisitReportCommitBean;

public class VisitReportCommitRequest extends BaseRequest {
    public String userId = null;
    public String assignId = null;
    public VisitReportCommitBean caseResult = null;
}
