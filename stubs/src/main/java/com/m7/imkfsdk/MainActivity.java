// Stand-in for the customer-service chat SDK's chat screen (com.m7.imkfsdk.MainActivity).
// A plain screen built in code: it shows the title and the ids it is given as intent extras
// (the KEY_* constants below) and connects to no chat service.
package com.m7.imkfsdk;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MainActivity extends Activity {

    /**
     * The chat service access id that the app passes to KfStartHelper. No chat service is
     * contacted, so none is set.
     */
    public static String accessId = "";

    public static final String KEY_CASEKEFU_INFO_NAME = "KEY_CASEKEFU_INFO_NAME";
    public static final String KEY_CASEKEFU_INFO_TITLE = "KEY_CASEKEFU_INFO_TITLE";
    public static final String KEY_CASEKEFU_INFO_EXT = "KEY_CASEKEFU_INFO_EXT";
    public static final String KEY_CASEKEFU_INFO_USERID = "KEY_CASEKEFU_INFO_USERID";
    public static final String KEY_CASEKEFU_INFO_CASEID = "KEY_CASEKEFU_INFO_CASEID";

    /** extras set by KfStartHelper.initSdkChat */
    static final String KEY_ACCESS_ID = "KEY_KF_ACCESS_ID";
    static final String KEY_CHAT_USERID = "KEY_KF_CHAT_USERID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView vtitle = new TextView(this);
        vtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        vtitle.setTypeface(Typeface.DEFAULT_BOLD);
        String title = getIntent().getStringExtra(KEY_CASEKEFU_INFO_TITLE);
        vtitle.setText(title == null ? "在线客服" : title);
        content.addView(vtitle);

        addLine(content, "userId", getIntent().getStringExtra(KEY_CASEKEFU_INFO_USERID));
        addLine(content, "caseId", getIntent().getStringExtra(KEY_CASEKEFU_INFO_CASEID));
        addLine(content, "chat userId", getIntent().getStringExtra(KEY_CHAT_USERID));
        addLine(content, "accessId", getIntent().getStringExtra(KEY_ACCESS_ID));

        ScrollView root = new ScrollView(this);
        root.addView(content);
        setContentView(root);
    }

    /**
     * One "label: value" line; extras that were not given are left out.
     */
    private void addLine(LinearLayout content, String label, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        TextView line = new TextView(this);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        line.setText(label + ": " + value);
        content.addView(line);
    }
}
