/*
 * Empty Serializable base that makes subclasses such as DeviceBindBean serializable.
 */
package com.quarivo.dto;

import java.io.Serializable;

public class BaseBody implements Serializable {
}
