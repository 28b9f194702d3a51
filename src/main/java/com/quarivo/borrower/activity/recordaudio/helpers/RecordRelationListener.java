/*
 * Callback reporting whether linking a recording to its case record succeeded.
 */
package com.quarivo.borrower.activity.recordaudio.helpers;

public interface RecordRelationListener {

    void onCompleted(boolean success);

}
