/*
 * Holds the fields read from an identity card (name, number, address, birthday, gender, race,
 * issuer, validity), plus userId and a separate id. All are strings that start as null.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

public class OcrIdCardResponseBody extends BaseBody {
    public String address = null;
    public String birthday = null;
    public String gender = null;
    public String idCardNumber = null;
    public String issuedBy = null;
    public String name = null;
    public String race = null;
    public String userId = null;
    public String validDate = null;
public String id  = null;
}
