/*
 * Holds the same fields as the detection body plus a transaction time, each one a string that
 * starts as null.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

public class CaseQrcodeResultResponseBody extends BaseBody {
  public String amount = null;
  public String orderId = null;
  public String respCode = null;
  public String respMsg = null;
  public String transTime = null;
}
