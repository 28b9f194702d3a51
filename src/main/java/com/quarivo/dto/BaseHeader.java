/*
 * Plain holder for the token, user id and signature strings, with no behaviour.
 */
package com.quarivo.dto;

public class BaseHeader {
    public String token;
    public String userId;
    public String sign;
}
