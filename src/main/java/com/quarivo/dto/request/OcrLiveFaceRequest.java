/*
 * User id with liveness results and a photo, both passed as strings.
 */
package com.quarivo.dto.request;

public class OcrLiveFaceRequest extends BaseRequest{
    public String userId = null;
    public String liveResults = null;
    public String livingPhoto = null;
}
