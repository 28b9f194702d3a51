/*
 * Pairs a file's uri with its kind; VisitReportCommitBean holds a list of these.
 */
package com.quarivo.dto.entity;

public class CaseAbandonFileBean {
    public String type;        //file,video,audio
    public String uri;
}
