package com.m7.imkfsdk.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.m7.imkfsdk.R;
import com.m7.imkfsdk.view.TouchImageView;

public class ImageViewLookActivity extends Activity {

    private TouchImageView touchImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kf_activity_image_look);
        touchImageView = findViewById(R.id.matrixImageView);

        String imagePath = getIntent().getStringExtra("imagePath");
        // A null or empty path closes the viewer at once.
        if (imagePath != null && !"".equals(imagePath)) {
            Glide.with(this).load(imagePath).apply(RequestOptions.placeholderOf(R.drawable.kf_pic_thumb_bg)).apply(RequestOptions.errorOf(R.drawable.kf_image_download_fail_icon)).into(touchImageView);
        } else {
            finish();
        }

        // Tapping the image closes the viewer.
        touchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
