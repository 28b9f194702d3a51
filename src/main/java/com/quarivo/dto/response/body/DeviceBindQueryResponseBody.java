/*
 * Describes a binding query result: bound flag, device id, info, model, platform, bind time, num
 * and list, each held as a string that starts as null.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

public class DeviceBindQueryResponseBody  extends BaseBody {
    public String bound = null;
    public String deviceId = null;
    public String info = null;
    public String list = null;
    public String model = null;
    public String num = null;
    public String platform = null;
    public String bindTime = null;
}
