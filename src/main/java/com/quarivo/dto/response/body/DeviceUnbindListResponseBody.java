/*
 * Holds audit and auditId strings together with a list of device binding beans; all three start as
 * null.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;
import com.quarivo.dto.entity.DeviceBindBean;

import java.util.List;

public class DeviceUnbindListResponseBody extends BaseBody  {
    public String audit;
    public String auditId;
    public List<DeviceBindBean> list;

}
