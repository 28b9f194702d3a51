/*
 * Uploads one local file to serverUrl as a single multipart/form-data POST on a background thread,
 * then passes the server's reply text to the callback on the main thread. doInBackground streams
 * the file into a chunked request, sending percentages to the optional loading dialog as it goes,
 * and onPostExecute hands its result on. The request carries the user id and token from
 * CacheManager as headers.
 */
package com.quarivo.borrower.network;

import android.os.AsyncTask;
import android.util.Log;

import com.quarivo.borrower.model.CacheManager;
import com.quarivo.dialogs.UploadLoadingDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public class VideoFileUploadTask extends AsyncTask {

    /**
     * 上传地址
     */
    String serverUrl;
    /**
     * 文件路径
     */

    String selectedFilePath;
    /**
     * 文件内容
     */

    String fileContent;
    /**
     * 上传回调
     */

    VideoFileUploadTaskCallback callback;
    /**
     * loading加载框
     */

    UploadLoadingDialog loadingDialog = null;



    /**
     * Receives the upload result: the reply body when the status is 200, an empty string for any
     * other status, and null when an exception or OutOfMemoryError stopped the upload.
     */
    public interface VideoFileUploadTaskCallback {
        public void onPostExecute(String result);
    }

    /**
     * loadingDialog and callback may be null, because each use checks them first; nothing is sent
     * until the task is executed.
     */
    public VideoFileUploadTask(UploadLoadingDialog loadingDialog,String serverUrl, String selectedFilePath, String fileContent,VideoFileUploadTaskCallback callback) {
        this.serverUrl = serverUrl;
        this.selectedFilePath = selectedFilePath;
        this.fileContent = fileContent;
        this.callback = callback;
        this.loadingDialog = loadingDialog;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // doInBackground returns a String or null, so toString only turns the Object back into
        // that same String.
        if(null != callback) {
            callback.onPostExecute(o==null ? null : o.toString());
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Parts are framed by this boundary: the body opens with --boundary and closes with
        // --boundary--, each line ending in CRLF.
        String boundary = "*****";
        String twoHyphens = "--";
        String lineEnd = "\r\n";
        int bufferSize;
        byte[] buffer;
        HttpURLConnection urlConnection = null;
        String response = null;
        File dfile = new File(selectedFilePath);
        // The file name is the text after the last slash. fileName and fileSuff are its first two
        // dot-separated parts; a name without a dot has an empty fileSuff.
        String[] fileNameSplit = selectedFilePath.split("/");
        String fileNames = fileNameSplit[fileNameSplit.length - 1];
        String[] fileNameChild = fileNames.split(Pattern.quote("."));
        String fileName = fileNameChild[0];
        String fileSuff = fileNameChild.length > 1 ? fileNameChild[1] : "";
        System.out.println("视频文件大小" + dfile.length() +",");
        try {
            URL url = new URL(this.serverUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            DataOutputStream outputStream;
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            // Both limits are 120000 ms, two minutes, for connecting and for each read.
            urlConnection.setConnectTimeout(120000);
            urlConnection.setReadTimeout(120000);
            urlConnection.setRequestMethod("POST");
            // The body is sent in chunks as it is written, not buffered whole in memory.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");

            // The user id and token are read from CacheManager when the task runs, not when it is
            // constructed.
            urlConnection.setRequestProperty(OKHttpUtils.HEADER_USERID, CacheManager.me().getUserId());

            urlConnection.setRequestProperty(OKHttpUtils.HEADER_TOKEN, CacheManager.me().getToken());

            urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            outputStream = new DataOutputStream(urlConnection.getOutputStream());
            // Part header: the opening boundary line, then Content-Disposition naming the form
            // field file with the whole path as filename, then an empty line that ends the headers
            // before the file bytes.
            outputStream.write((twoHyphens + boundary + lineEnd).getBytes());
            outputStream.write(("Content-Disposition: form-data; name=\"file\";"
                    + "filename=\"" + this.selectedFilePath + "\"" + lineEnd).getBytes());
            outputStream.write(lineEnd.getBytes());

            FileInputStream fileInputStream = new FileInputStream(dfile);
            bufferSize = 100;
            buffer = new byte[bufferSize];
            int length = -1;
            // Total that progress is measured against; for example, with totalSize 1000 and 350
            // bytes sent, uploadProcess is 35.
            int totalSize = fileInputStream.available();
            int sentSize = 0;
            while ((length = fileInputStream.read(buffer)) != -1) {
                // 写入文件
                outputStream.write(buffer, 0, length);
                System.out.println("系统正在上传视频");
                sentSize+=length;

                if(null != loadingDialog){
                    int uploadProcess = (int)(sentSize * 1.0 / (totalSize * 1.0) * 100);
                    // Values of 100 or more are held back, so the dialog reaches 100 only once the
                    // server has answered 200.
                    if(uploadProcess < 100) {
                        loadingDialog.dispatchProgress(uploadProcess);
                    }
                }
            }
            System.out.println("系统上传视频文件内容写完了");
            // A CRLF ends the file data and --boundary-- closes the body; the stream is flushed
            // and closed before the status is read.
            outputStream.write(lineEnd.getBytes());
            outputStream.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes());
            fileInputStream.close();
            outputStream.flush();
            outputStream.close();

            int code = urlConnection.getResponseCode();
            String message = urlConnection.getResponseMessage();
            StringBuilder backMsg = new StringBuilder();
            // Only a 200 reply reads the body; for any other status backMsg stays empty, so the
            // result is an empty string rather than null.
            if (code == HttpURLConnection.HTTP_OK) {
                if (null != loadingDialog){
                    loadingDialog.dispatchProgress(100);
                }

                // 读取服务器返回结果
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                // Lines are joined without separators, so line breaks in the reply are dropped.
                while ((line = reader.readLine()) != null) {
                    backMsg.append(line);
                }
                reader.close();
            }

            Log.i("上传文件", "Server Response is: " + message + ": " + code + "," + "回馈信息为:" + backMsg.toString());
            response = backMsg.toString();

        } catch (Exception e) {
            // After any exception response is still null, which reaches the callback as null.
            e.printStackTrace();
        } catch (OutOfMemoryError error){
            error.printStackTrace();
        } finally {
            // Runs on every path, so the connection is released whether or not the upload
            // succeeded.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return response;
    }
}
