/*
 * Fixes the envelope's data type to the empty contacts commit body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.ContactsCommitResponseBody;

public class ContactsCommitResponse extends BaseResponse<ContactsCommitResponseBody> {
}
