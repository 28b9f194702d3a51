/*
 * Callback carrying an upload's outcome and, on success, the body that holds the record key.
 */
package com.quarivo.borrower.activity.recordaudio.helpers;

import com.quarivo.dto.response.body.FileUploadResponseBody;

public interface RecordUploadListener {
    void onCompleted(boolean success, FileUploadResponseBody body);
}
