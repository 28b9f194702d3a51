/*
 * upgrade is an int that starts at 0, held alongside url and desc strings.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

public class UpgradeCheckResponseBody extends BaseBody {
    public int upgrade = 0;
    public String url;
    public String desc;
}
