/*
 * An empty subclass of LogAppRequestBean, used by TrackerController as its log record type.
 */
package com.quarivo.borrower.model.tracker;

import com.quarivo.dto.request.LogAppRequestBean;

public class TrackerBean extends LogAppRequestBean
{
}
