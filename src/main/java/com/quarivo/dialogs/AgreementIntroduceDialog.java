/*
 * Shows a modal agreement notice that closes only through its confirm button and links to the user
 * agreement and privacy pages. The constructor builds the window and wires the confirm button and
 * the two agreement links. The confirm button dismisses first and then calls the optional listener
 * from setOnCommitListener. The context must be an Activity, because it is cast and later used to
 * start the agreement screens.
 */
package com.quarivo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarivo.BaseActivity;
import com.quarivo.R;
import com.quarivo.borrower.activity.loginreg.RegisterAgreementAcvitiy;
import com.quarivo.borrower.activity.thirdh5.AuthorizeThirdH5Activity;
import com.quarivo.dtovue.ParamAidThirdH5;

public class AgreementIntroduceDialog extends Dialog {

    TextView vcommit;
    View.OnClickListener onCommitListener;
    public void setOnCommitListener(View.OnClickListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    Activity activity;
    public AgreementIntroduceDialog(@NonNull Context context) {
        super(context);
        // The cast throws ClassCastException if the dialog is built with a non-Activity context.
        this.activity = (Activity)context;
        // Transparent background and no title; requestFeature has to run before setContentView, or
        // the framework throws.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back key and outside taps are both disabled, so the confirm button is the only exit.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.setContentView(R.layout.dialog_agreement_introduce);

        vcommit = this.findViewById(R.id.vcommit);


        findViewById(R.id.vcommit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying; the listener is read at click time, so
                // setOnCommitListener may be called after construction.
                AgreementIntroduceDialog.this.dismiss();
                if(onCommitListener != null) {
                    onCommitListener.onClick(view);
                }
            }
        });
        initAgreements();

    }

    private void initAgreements() {
        View vuseragreement_desc = findViewById(R.id.vuseragreement_desc);
        View vprivateagreement_desc = findViewById(R.id.vprivateagreement_desc);

        vprivateagreement_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the privacy page in AuthorizeThirdH5Activity, passing title and address in
                // a ParamAidThirdH5 under BaseActivity.KEY_THIRD_H5; the dialog is not dismissed.
                ParamAidThirdH5 dto = new ParamAidThirdH5();
                dto.title = "协议内容";
                dto.url = "http://www.service.example/privcy/index_privacy.html";
                Intent intent = new Intent(activity, AuthorizeThirdH5Activity.class);
                intent.putExtra(BaseActivity.KEY_THIRD_H5, dto);
                activity.startActivity(intent);
            };
        });
        vuseragreement_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user agreement screen is started with no extras, and the dialog stays open
                // here too.
                activity.startActivity(new Intent(activity, RegisterAgreementAcvitiy.class));
            };
        });
    }
}
