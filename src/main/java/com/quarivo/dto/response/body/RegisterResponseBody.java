/*
 * Empty body type that adds nothing beyond what BaseBody declares.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

public class RegisterResponseBody extends BaseBody {
}
