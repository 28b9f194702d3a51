/*
 * Holds pre-login home content: form strings, a background URL, a list of dictionary beans and a
 * loose data map. Three accessors each read one key from that map and fall back to a default. Each
 * accessor catches any exception, prints its stack trace and returns its default, so a caller
 * never sees a failure.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;
import com.quarivo.dto.entity.HomeBeforeLoginBean;

import java.util.List;
import java.util.Map;

public class HomeBeforeLoginResponseBody extends BaseBody {
    public String inForm = null;
    public String inFormUrl = null;
    public String bgUrl = null;
    public List<HomeBeforeLoginBean> dictDtlDtoList = null;
    public Map<String, Object> data = null;

    /**
     * Parses the value through a double and casts it to long, so "1500.0" becomes 1500 and "2.9"
     * becomes 2. A null map, a missing key, a null value or text that does not parse all yield 0.
     */
    public long getFileExpiredTime() {
        try {
            if (data != null && data.containsKey("fileExpiredTime")) {
                return (long) Double.parseDouble(data.get("fileExpiredTime").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getOosEndpoint() {
        try {
            if (data != null && data.containsKey("endpoint")) {
              String serviceEndpoint = data.get("endpoint").toString();
              if (!serviceEndpoint.startsWith("http")) {
                 serviceEndpoint = "http://" + serviceEndpoint;
              }
              return serviceEndpoint;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when the map or the key is missing, or when reading the value throws.
        return "http://oss-cn-hangzhou.aliyuncs.com";
    }

    public String getOosBuncket() {
        try {
            if (data != null && data.containsKey("bucket")) {
                return data.get("bucket").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when the map or the key is missing, or when reading the value throws.
        return "rkxd";
    }
}
