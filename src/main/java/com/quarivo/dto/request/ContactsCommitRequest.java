/*
 * Contacts are sent as one string together with the user id; both are null until set.
 */
package com.quarivo.dto.request;

public class ContactsCommitRequest extends BaseRequest {
    public String contacts = null;
    public String userId = null;
}
