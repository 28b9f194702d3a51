/*
 * Fixes the envelope's data type to the file upload result body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.FileUploadResponseBody;

public class FileUploadResponse extends BaseResponse<FileUploadResponseBody> {
}
