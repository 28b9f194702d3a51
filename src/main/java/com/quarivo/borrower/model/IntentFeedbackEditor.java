package com.quarivo.borrower.model;

import com.quarivo.dtovue.ParamAidFeedbackEditor;

public class IntentFeedbackEditor extends ParamAidFeedbackEditor {
}
