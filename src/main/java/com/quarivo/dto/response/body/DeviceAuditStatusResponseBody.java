/*
 * Describes the audit state of a device request: status, reason, creation time, two memo-and-time
 * pairs and a list of device strings, all starting as null.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

import java.util.List;

public class DeviceAuditStatusResponseBody extends BaseBody {
  public String agencyMemo = null;
  public String agencyTime = null;
  public String createTime = null;
  public List<String> devices = null;
  public String operMemo = null;
  public String operTime = null;
  public String reason = null;
  public String status = null;
}
