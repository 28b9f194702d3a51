/*
 * Reports an upload result: its own code and msg strings alongside the stored file path.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

public class FileUploadResponseBody extends BaseBody {
    public String code;
    public String filePath;
    public String msg;
}
