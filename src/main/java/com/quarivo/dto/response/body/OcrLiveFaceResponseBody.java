/*
 * Live face check outcome that holds a code string and msage text, both starting as null.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

public class OcrLiveFaceResponseBody  extends BaseBody {
    public String code = null;
    public String msage = null;
}
