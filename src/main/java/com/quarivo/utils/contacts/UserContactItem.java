/*
 * Holds one contact's name and mobile number as plain mutable fields; either can be null if the
 * source row had no value.
 */
package com.quarivo.utils.contacts;

public class UserContactItem {
    private String userName;
    private String mobileNumber;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
