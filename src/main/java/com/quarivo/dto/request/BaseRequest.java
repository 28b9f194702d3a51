/*
 * Empty common supertype shared by the request classes and several entity beans.
 */
package com.quarivo.dto.request;

public class BaseRequest {
}
