/*
 * Builds an attachment strip inside the container passed to the constructor: a plus button opens a
 * chooser dialog whose selection listener the caller supplies, and each entity given to
 * addAttachment becomes an item view with a thumbnail, a delete control and a tap action that
 * opens a photo preview or a video player. photoList is kept in step with the item views: an
 * entity is added together with its view and removed when its delete control is tapped, so
 * getPhotoList reflects what the user currently sees. The plus button is shown only while the
 * wrapper has at most two child views. addAttachment depends on the constructor having received a
 * non-null container, because the wrapper and plus button are looked up only then.
 */
package com.quarivo.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarivo.R;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidPreviewPhoto;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidVideoPlay;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dialogs.AttachmentChooserDialog;
import com.quarivo.dtovue.ParamAidCameraPhoto;
import com.quarivo.dtovue.ParamAidPreviewPhoto;
import com.quarivo.dtovue.ParamAidVideoPlay;

import java.io.File;
import java.util.ArrayList;

/**
 * 附件按钮、预览等控制
 */
public class AttachButtonViewController {
    Activity activity;
    AttachmentChooserDialog.OnItemSelectedListener onItemSelectedListener;
    //附件列表，便于删除时移除
    ArrayList<ParamAidCameraPhoto> photoList = new ArrayList<>();
    /**
     * Stays null when the constructor gets a null container; addView and changeAdderVisibility
     * both dereference it, so attachments can only be added after construction with a real
     * container.
     */
    LinearLayout vadderWrapper = null;
    ImageView vadder = null;

    /**
     * 初始化控制器
     *
     * @param activity 业务Activity对象
     * @param viewRoot 承载附件按钮的容器
     */
    public AttachButtonViewController(Activity activity, ViewGroup viewRoot) {
        this.activity = activity;
        if (viewRoot != null) {
            viewRoot.removeAllViews();
            viewRoot.addView(LayoutInflater.from(activity).inflate(R.layout.layout_attatchbutton, null));
            // Looked up through viewRoot after the layout is added, so the ids resolve inside the
            // freshly inflated layout.
            vadderWrapper = viewRoot.findViewById(R.id.vadderwrapper);
            vadder = viewRoot.findViewById(R.id.vadder);
            vadder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAttachmentChooserDialog();
                }
            });
        }
    }

    public void setOnItemSelectedListener(AttachmentChooserDialog.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * 添加预览附件
     *
     * @param entity 参数实体
     */
    public void addAttachment(ParamAidCameraPhoto entity) {
        addView(entity);
    }

    /**
     * 弹窗显示附件选择器
     */
    private void showAttachmentChooserDialog() {
        AttachmentChooserDialog chooserDialog = new AttachmentChooserDialog(activity);
        chooserDialog.show();
        // Passes whatever listener is held at this moment, so setOnItemSelectedListener must be
        // called before the plus button is tapped for the selection to reach the caller.
        chooserDialog.setOnItemSelectedListener(onItemSelectedListener);
    }

    /**
     * 添加一个附件View
     *
     * @param entity 附件参数实体，绑定数据到控件
     */
    private void addView(ParamAidCameraPhoto entity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating against the wrapper with attachToRoot false applies the wrapper's layout
        // params to the item; the item is then added explicitly on the next line.
        final View itemView = inflater.inflate(R.layout.layout_attatchbutton_item, vadderWrapper, false);
        vadderWrapper.addView(itemView);
        final View deleteView = itemView.findViewById(R.id.vdel);
        ImageView imageView = itemView.findViewById(R.id.vimg);
        View playerIcon = itemView.findViewById(R.id.vplayer);
        // The list and the wrapper stay in the same order, so list index and item position match
        // until a delete.
        photoList.add(entity);
        deleteView.setTag(entity);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is removed before changeAdderVisibility runs so the child count it
                // checks already excludes this item, letting the plus button reappear.
                vadderWrapper.removeView(itemView);
                //更新加号的显示
                changeAdderVisibility();
                // ArrayList.remove(Object) drops the first element equal to this entity.
                photoList.remove(entity);
            }
        });
        // Runs after the item was added, so a third child hides the plus button.
        changeAdderVisibility();
        //绑定到控件
        if ("1".equals(entity.tag)) {//是照片
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ParamAidPreviewPhoto paramAidPreviewPhoto = new ParamAidPreviewPhoto();
                    // The preview receives the entity's url as a local file path, serialised to
                    // JSON with Gson.
                    paramAidPreviewPhoto.file = new File(entity.url);
                    ControllerAidPreviewPhoto p = new ControllerAidPreviewPhoto(activity);
                    p.receive(ConstVuePage.AID_019_PREVIEW_PHOTO, OKHttpUtils.newGson().toJson(paramAidPreviewPhoto));
                }
            });
        } else if ("2".equals(entity.tag)) {//是视频
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//点击打开播放器
                    ParamAidVideoPlay paramAidVideoPlay = new ParamAidVideoPlay();
                    // The player gets the url and platform as they are; no local file is built for
                    // videos.
                    paramAidVideoPlay.url = entity.url;
                    paramAidVideoPlay.platform = entity.platform;
                    ControllerAidVideoPlay p = new ControllerAidVideoPlay(activity);
                    p.receive(ConstVuePage.AID_009_VIDEO_PLAY, OKHttpUtils.newGson().toJson(paramAidVideoPlay));
                }
            });
        }
        // bytes stays null when there is no image data, and each branch below handles that case.
        byte[] bytes = entity.image == null ? null : Base64.decode(entity.image, Base64.DEFAULT);
        if ("1".equals(entity.tag)) {//是照片
            try {
                // For a photo with null image data, bytes.length throws and the catch below shows
                // the default drawable instead.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.shipin);
                }
            } catch (Throwable throwable) {
                imageView.setImageResource(R.drawable.shipin);
            }
        } else if ("2".equals(entity.tag)) {//是视频
            playerIcon.setVisibility(View.VISIBLE);
            boolean loadSuccess = false;
            try {
                // Null or empty data skips decoding so the default thumbnail is used;
                // decodeByteArray returning null for undecodable bytes leads to the same fallback.
                if (entity.image != null && entity.image.length() != 0) {//有缩略图数据
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        loadSuccess = true;
                        imageView.setImageBitmap(bitmap);
                    }
                }
                if (!loadSuccess) {//使用默认缩略图
                    imageView.setImageResource(R.drawable.shipin);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                imageView.setImageResource(R.drawable.shipin);
            }
        }
    }

    /**
     * 处理+号图标的显示和隐藏
     */
    private void changeAdderVisibility() {
        // For example, with two children the plus button stays visible; once a third is added it
        // is hidden.
        if (vadderWrapper.getChildCount() <= 2) {//显示加号
            vadder.setVisibility(View.VISIBLE);
        } else {//隐藏加号
            vadder.setVisibility(View.GONE);
        }
    }

    /**
     * 获取当前附件列表
     *
     * @return 列表
     */
    public ArrayList<ParamAidCameraPhoto> getPhotoList() {
        // Returns a new list so callers can change it without affecting photoList; the entities
        // themselves are shared.
        return new ArrayList<>(photoList);
    }
}
