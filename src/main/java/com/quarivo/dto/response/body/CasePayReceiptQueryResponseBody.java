/*
 * Holds a payment receipt's details: amount, order id, pay date, payer and payee names and
 * accounts, and a stamp URL, all strings that start as null.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

public class CasePayReceiptQueryResponseBody extends BaseBody {
  public String amount = null;
  public String orderId = null;
  public String payDate = null;
  public String payeeAccount = null;
  public String payeeName = null;
  public String payerAccount = null;
  public String payerName = null;
  public String stampUrl = null;
}
