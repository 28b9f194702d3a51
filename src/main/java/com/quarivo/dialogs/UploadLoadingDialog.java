/*
 * Shows a cancelable upload-progress dialog with a title, a percentage text and a DuigouView,
 * built from the dialog_upload_loading layout. Progress values may come from any thread:
 * dispatchProgress posts each one to the percentage view's queue, where setProgress clamps it and
 * displays it. On reaching 100 it switches to the success state: drawSuccess is called on the
 * DuigouView, the percentage is hidden and the title is replaced. dismiss keeps the dialog on
 * screen for one second before closing, unless the owner activity is finishing.
 */
package com.quarivo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarivo.R;
import com.quarivo.view.DuigouView;

public class UploadLoadingDialog extends Dialog {
    TextView vtext, vprogress;
    DuigouView vloading;

    public UploadLoadingDialog(@NonNull Context context) {
        super(context);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upload_loading);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        vtext = findViewById(R.id.vtext);
        vloading = findViewById(R.id.vloading);
        vprogress = findViewById(R.id.vprogress);
    }

    @Override
    public void dismiss() {
        // A closing activity takes the dialog down at once, before its window goes.
        if (vprogress == null || (getOwnerActivity() != null && getOwnerActivity().isFinishing())) {
            super.dismiss();
        } else {
            // keep the dialog visible briefly so the final state can be seen
            vprogress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This calls super.dismiss so it does not re-enter this override, which would
                    // post yet another delay. A window already torn down is left alone.
                    if (vprogress.isAttachedToWindow()) {
                        UploadLoadingDialog.super.dismiss();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Returns this so that calls can be chained, for example setProgressTitle(...).setProgress(0).
     */
    public UploadLoadingDialog setProgressTitle(String title) {
        vtext.setText(title);
        return this;
    }

    /**
     * Touches views, so it must run on the UI thread; other threads should use dispatchProgress.
     * Values above 100 are clamped, so 150 shows "100%" and triggers success, while negative
     * values pass through unchanged, so -5 shows "-5%".
     */
    public UploadLoadingDialog setProgress(int progress) {
        if (progress >= 100) {
            progress = 100;
        }

        vprogress.setText(progress + "%");
        // The success switch runs on every call that carries 100, not only the first.
        if (progress == 100) {
            setTitleSuccess();
        }

        return this;
    }

    /**
     * Posting through the view moves the update onto the UI thread. When vprogress is null, the
     * value is dropped.
     */
    public void dispatchProgress(final int progress) {
        if (vprogress != null) {
            vprogress.post(new Runnable() {
                @Override
                public void run() {
                    setProgress(progress);
                }
            });
        }
    }

    /**
     * The fixed success title replaces whatever setProgressTitle set earlier.
     */
    private UploadLoadingDialog setTitleSuccess() {
        if (vloading != null) {
            vloading.drawSuccess();
        }
        vprogress.setVisibility(View.GONE);
        setProgressTitle("上传成功");
        return this;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Feeds 0 to 100 through the same post-to-UI path as dispatchProgress on a background thread,
     * one step every 100 ms. A full run takes about 10 seconds and ends in the success state.
     */
    private void testProgress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i <= 100; i++) {
                    if (i > 100) {
                        i = 100;
                    }
                    final int value = i;
                    if (vprogress != null) {
                        vprogress.post(new Runnable() {
                            @Override
                            public void run() {
                                setProgress(value);
                            }
                        });
                    }

                    // Breaking at 100 skips the final sleep.
                    if (i == 100) {
                        break;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
