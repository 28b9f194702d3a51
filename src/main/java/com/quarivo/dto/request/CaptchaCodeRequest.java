/*
 * Request with no fields of its own; only its type distinguishes it.
 */
package com.quarivo.dto.request;

public class CaptchaCodeRequest extends BaseRequest{
}
