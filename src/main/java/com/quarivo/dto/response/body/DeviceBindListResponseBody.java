/*
 * Reuses DeviceBindBean's members unchanged under a response body name and declares nothing new.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.entity.DeviceBindBean;

public class DeviceBindListResponseBody  extends DeviceBindBean {
}
