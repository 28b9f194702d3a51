package com.quarivo.borrower.activity.adaptivecontrollers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.borrower.network.FileManager;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dtovue.ParamAidOfficeBook;
import com.quarivo.utils.CommonUtils;
import com.quarivo.utils.wpsoffice.WpsOfficeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Downloads an office document from param.url into the "wfpdf" temp folder, then hands the file to
 * WpsOfficeHelper.
 */
public class ControllerAidOfficeBook extends ControllerBase<ParamAidOfficeBook> {
    public ControllerAidOfficeBook(Activity activity) {
        super(activity);
    }

    @Override
    public void send(String params) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    @Override
    public void receive(String key, String rawjson) {
        // rawjson must not be null: Gson then returns null, and param.name is read without a
        // check.
        final ParamAidOfficeBook param = new Gson().fromJson(rawjson, ParamAidOfficeBook.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openOfficeBook(param.name, param.url);
            }
        });
    }

    /**
     * Keeps only the last path segment, e.g. "a/b/report.docx" gives "report.docx". A null name
     * returns null.
     */
    private static String baseNameOf(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    private void openOfficeBook(String name, final String url) {
        //首先清空临时目录文件
        try {
            // The folder is cleared only when storage permission is already granted. Any error
            // here, including a null listFiles result, is ignored and the download still goes
            // ahead.
            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, permission)) {
                File rootFile = FileManager.newTempFile("wfpdf", "");
                if (rootFile.exists() && rootFile.isDirectory()) {
                    File[] files = rootFile.listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
        // A null base name is concatenated as the text "null".
        final File file = FileManager.newTempFile("wfpdf", "/wf_office_" + CommonUtils.buildDatenowSerial() + baseNameOf(name));
        // With no file, the user gets a toast and no download or loading dialog starts.
        if (file == null) {
            CommonUtils.toast("创建办公文件失败");
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        // Network I/O runs on this thread. Every UI call hops back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream output = null;
                InputStream input = null;
                try {
                    URL fileUrl = new URL(url);
                    URLConnection conn = fileUrl.openConnection();
                    // Allows 20 s to connect and 60 s per read with no data.
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(60000);
                    output = new FileOutputStream(file);
                    input = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int readBytes = 0;
                    // Only -1 marks end of stream; a read of 0 bytes keeps looping.
                    while ((readBytes = input.read(buffer)) > -1) {
                        output.write(buffer, 0, readBytes);
                    }
                    output.close();
                    input.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WpsOfficeHelper.open(activity, file.getAbsolutePath());
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String msg = "异常信息2为:" + (ex == null ? null : ex.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may already be finishing when the download ends; no
                            // toast is shown then.
                            if (isFinishing()) return;
                            CommonUtils.toast("无法打开文件2," + msg);
                        }
                    });
                } finally {
                    // Closed again after a failure; a second close does nothing.
                    try {
                        if (output != null) output.close();
                        if (input != null) input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after both success and failure, posted after the open call, so the dialog
                // is dismissed unless the activity is finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        loadingDialog.dismiss();
                    }
                });
            }
        }).start();
    }
}
