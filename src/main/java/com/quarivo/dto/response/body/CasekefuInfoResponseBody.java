/*
 * Holds name and title strings, plus an ext map that starts empty rather than null and keeps its
 * entries in insertion order.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

import java.util.LinkedHashMap;

public class CasekefuInfoResponseBody extends BaseBody {
    public String name = null;
    public String title = null;
    public LinkedHashMap<String, String> ext = new LinkedHashMap<>();
}
