/*
 * Empty type with no fields or methods.
 */
package com.quarivo.dto.entity;

public class CasekefuInfoExt {
}
