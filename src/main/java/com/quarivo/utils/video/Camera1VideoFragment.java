/*
 * Records one video clip from the back camera to a caller-set file path, then ends the host
 * activity with that path. The surface callbacks own the camera: it opens when the preview surface
 * appears and is released when the surface goes away. startRecord and stopRecord lend the camera
 * to a MediaRecorder by unlocking and relocking it. A ProgressTask drives the on-screen timer and
 * the automatic stop at MAX_RECORD_SECONDS, and isRecording keeps stop, cancel and pause from
 * acting twice. A clip too short to produce data is deleted and the user may record again.
 */
package com.quarivo.utils.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarivo.utils.CommonUtils;

import java.io.File;
import java.util.Locale;

/**
 * Description : 用Camera1 + MediaRecorder录制视频到指定路径(setOutputFilePath)。
 * 界面在代码中创建:预览、计时、"开始录制/停止录制"和"取消"。
 * 录制完成后以RESULT_OK(data中EXTRA_OUTPUT为文件路径)结束所在的Activity,取消则为RESULT_CANCELED。
 */
public class Camera1VideoFragment extends Fragment implements SurfaceHolder.Callback {

    /**
     * 最长录制时间(秒),到时自动停止
     */
    public static final int MAX_RECORD_SECONDS = 60;

    /**
     * Must be set before recording; startRecord refuses to record while it is null.
     */
    private String outputFilePath;

    private SurfaceView vsurface;
    private TextView vtime;
    private TextView vrecord;
    private TextView vcancel;

    private Camera camera;
    /**
     * Preview rotation in degrees, reused as the recorder orientation hint so the saved file plays
     * upright; it stays 90 until the camera opens.
     */
    private int orientation = 90;
    private MediaRecorder mediaRecorder;
    private ProgressTask progressTask;
    /**
     * True only between a successful recorder start and the first stop or cancel.
     */
    private boolean isRecording = false;

    public void setOutputFilePath(String outputFilePath) {
        this.outputFilePath = outputFilePath;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Converts 16 dp to pixels; at density 2.0 the padding is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        vsurface = new SurfaceView(context);
        // The preview is added first, so the labels added after it draw on top.
        root.addView(vsurface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        vtime = new TextView(context);
        vtime.setTextColor(Color.WHITE);
        vtime.setPadding(padding, padding, padding, padding);
        vtime.setText(formatTime(0));
        root.addView(vtime, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        vrecord = new TextView(context);
        vrecord.setTextColor(Color.WHITE);
        vrecord.setTextSize(18);
        vrecord.setPadding(padding, padding, padding, padding);
        vrecord.setText("开始录制");
        root.addView(vrecord, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        vcancel = new TextView(context);
        vcancel.setTextColor(Color.WHITE);
        vcancel.setTextSize(18);
        vcancel.setPadding(padding, padding, padding, padding);
        vcancel.setText("取消");
        root.addView(vcancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));

        vrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
        vcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消时丢弃已录制的内容
                if (isRecording) {
                    // Cleared first so that a timer tick already queued does nothing.
                    isRecording = false;
                    releaseProgressTask();
                    try {
                        // Stop can throw for a very short clip; the file is deleted below anyway,
                        // so that failure is ignored.
                        mediaRecorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    releaseMediaRecorder();
                }
                if (outputFilePath != null) {
                    // The file is deleted even when recording never started, so nothing stale is
                    // left at the path.
                    new File(outputFilePath).delete();
                }
                finishWithResult(Activity.RESULT_CANCELED);
            }
        });

        // The camera is opened only once the surface exists, in surfaceCreated.
        vsurface.getHolder().addCallback(this);
        return root;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is freed whenever the preview surface goes away, and surfaceCreated reopens
        // it when the surface returns.
        releaseCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 离开页面时保存已录制的内容
        if (isRecording) {
            // A successful stop finishes the activity with RESULT_OK, so leaving mid-recording
            // delivers the clip instead of discarding it.
            stopRecord();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The order matters: releasing the recorder relocks the camera, and only then is the
        // camera itself released.
        releaseProgressTask();
        releaseMediaRecorder();
        releaseCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        // Keeps a repeated surfaceCreated from opening the camera twice.
        if (camera != null) {
            return;
        }
        try {
            // 后置摄像头
            camera = Camera.open();
            // Camera.open() returns null when the device has no back-facing camera.
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            orientation = getCameraOrientation();
            camera.setDisplayOrientation(orientation);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure releases what was opened and closes the screen with RESULT_CANCELED.
            releaseCamera();
            CommonUtils.toast("无法打开相机");
            finishWithResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * 后置摄像头相对当前屏幕方向需要旋转的角度,取不到时按竖屏的90度
     */
    private int getCameraOrientation() {
        int degrees = 90;
        try {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    // Surface.ROTATION_0..ROTATION_270 的值为0..3
                    int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
                    // Example: sensor orientation 90 with the display at ROTATION_0 gives (90 - 0
                    // + 360) % 360 = 90, and at ROTATION_90 it gives 0. Adding 360 keeps the value
                    // non-negative before the modulo.
                    degrees = (info.orientation - rotation + 360) % 360;
                    break;
                }
            }
        } catch (Exception e) {
            // If getActivity() is null or reading camera info fails, the portrait default of 90 is
            // returned.
            e.printStackTrace();
        }
        return degrees;
    }

    private void startRecord() {
        if (camera == null || outputFilePath == null) {
            CommonUtils.toast("录制失败");
            return;
        }
        try {
            mediaRecorder = new MediaRecorder();
            // The camera must be unlocked before the recorder can take it; releaseMediaRecorder
            // locks it again.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // Sources must be set before setProfile or setOutputFormat.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                // The profile sets output format, encoders, frame size and bit rates in one call.
                // The else branch sets only format and encoders, leaving the rest to the
                // recorder's defaults.
                mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
            } else {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            // Must come before prepare. It is stored as playback metadata; the frames themselves
            // are not rotated.
            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.setOutputFile(outputFilePath);
            mediaRecorder.setPreviewDisplay(vsurface.getHolder().getSurface());
            // Output file and preview surface must be set before prepare; start then begins
            // writing the file.
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the half-configured recorder is released and the camera relocked, so the
            // preview keeps running and the user can try again.
            releaseMediaRecorder();
            CommonUtils.toast("录制失败");
            return;
        }
        isRecording = true;
        vrecord.setText("停止录制");

        // 每秒刷新计时,到最长时间自动停止
        progressTask = new ProgressTask(MAX_RECORD_SECONDS, new IProgressTaskListener() {
            @Override
            public void onProgress(final boolean finished, final int times) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick queued before stop or cancel arrives after isRecording was
                        // cleared and is dropped here.
                        if (!isRecording) {
                            return;
                        }
                        vtime.setText(formatTime(times));
                        if (finished) {
                            // When the limit is reached the tick reports finished, which stops
                            // recording just as the stop button does.
                            stopRecord();
                        }
                    }
                });
            }
        });
        progressTask.start();
    }

    private void stopRecord() {
        // Ignores a second stop from the timer, onPause or the button.
        if (!isRecording) {
            return;
        }
        isRecording = false;
        releaseProgressTask();
        boolean success = true;
        try {
            // Stop throws when no valid data was recorded, and that case is treated as a failed
            // clip.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录制时间太短时没有有效数据
            e.printStackTrace();
            success = false;
        }
        // Released on both outcomes; this relocks the camera before the preview restart below.
        releaseMediaRecorder();
        if (success) {
            finishWithResult(Activity.RESULT_OK);
            return;
        }
        // The partial file is deleted so the path never holds an unplayable clip.
        new File(outputFilePath).delete();
        CommonUtils.toast("录制时间太短,请重新录制");
        vrecord.setText("开始录制");
        vtime.setText(formatTime(0));
        try {
            // The preview is restarted so the user can begin another attempt on this screen.
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishWithResult(int resultCode) {
        Activity activity = getActivity();
        // Once the activity is gone or already finishing, nothing happens, so repeated calls set
        // no second result.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent data = new Intent();
        // The path is returned for both results; for RESULT_CANCELED the file has already been
        // deleted.
        data.putExtra(MediaStore.EXTRA_OUTPUT, outputFilePath);
        activity.setResult(resultCode, data);
        activity.finish();
    }

    private void releaseProgressTask() {
        if (progressTask != null) {
            progressTask.releaseTask();
            progressTask = null;
        }
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // reset returns the recorder to idle before release; the field is then nulled so a
            // second call does nothing.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            // 录制结束后相机交还给预览
            if (camera != null) {
                try {
                    // Relocking takes the camera back from the recorder so this process controls
                    // it again for preview.
                    camera.lock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                // A failure to stop the preview does not prevent the release that follows.
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }

    private static String formatTime(int seconds) {
        // Example: 75 seconds formats as "01:15"; the 60-second limit shows "01:00".
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
