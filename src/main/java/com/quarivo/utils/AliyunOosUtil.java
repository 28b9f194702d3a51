/*
 * Uploads local files to an Aliyun OSS bucket through a client held by the application, which
 * configureAliyunOSS builds with temporary credentials from an STS token URL and an endpoint read
 * from system config. Plain uploads run either synchronously or asynchronously. Resumable uploads
 * use a UUID as the object key and keep a UUID-to-path map in private SharedPreferences, so a
 * later call can find the same UUID and resume. A record is written before a resumable upload
 * starts and is removed only on success, so a failed upload leaves its record for reuse.
 */
package com.quarivo.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.quarivo.QuariVoApplication;
import com.quarivo.borrower.network.SysConfigRequestHelper;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public class AliyunOosUtil {
    public static final String ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";
	public static final String OSS_STSTOKEN_URL = "https://oss.lender.example";

	public static final String BUNCKET = "example-bucket";
    /**
     * Name of the SharedPreferences file that holds the UUID-to-local-path pairs for resumable
     * uploads.
     */
    private static final String FILE_CONF_RESUMABLE_OOS = "quarivo-oos-resumable";
	
	/**
	 * The endpoint comes from system config on each call. The credential provider fetches
	 * temporary credentials from the STS token URL, and the timeouts, concurrency and retry limits
	 * apply to every request made with this client.
	 */
	public static OSS configureAliyunOSS(Application application) {
		String endpoint = SysConfigRequestHelper.getOosEndpoint(application);
		OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(OSS_STSTOKEN_URL);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
		conf.setSocketTimeout(15 * 1000); // socket超时，15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
		conf.setMaxErrorRetry(3); // 失败后最大重试次数，3次
		OSS oss = new OSSClient(application, endpoint, credentialProvider, conf);
		return oss;
	}

	/**
	 * Synchronous put that blocks the calling thread until the upload ends, so it must be called
	 * off the main thread. Errors are only logged, and the caller gets no result or failure
	 * signal.
	 */
	public static void uploadFile(String key, File file) {
		String path = file.getAbsolutePath();
		String buncket = SysConfigRequestHelper.getOosBuncket(QuariVoApplication.me());
		
		PutObjectRequest put = new PutObjectRequest(buncket, key, path);
		OSS client = QuariVoApplication.me().getOosClient();
		try {
		    PutObjectResult putResult = client.putObject(put);

		    Log.d("PutObject", "UploadSuccess");		    
		    Log.d("ETag", putResult.getETag());
		    Log.d("RequestId", putResult.getRequestId());
		} catch (ClientException e) {
		    // 本地异常如网络异常等
		    e.printStackTrace();
		} catch (ServiceException e) {
		    // 服务异常
		    Log.e("RequestId", e.getRequestId());
		    Log.e("ErrorCode", e.getErrorCode());
		    Log.e("HostId", e.getHostId());
		    Log.e("RawMessage", e.getRawMessage());
		}
	}



	/**
	 *
	 * @param dstKey 上传的云端服务器的文件名
	 * @param srcFile  srcFile 需要上传的文件，绝对路径
     * @param progressCallback 实现上传进度回调
	 * @param callback 上传结果回调
	 */
	public static void uploadFileWithProgress(String dstKey, String srcFile, OSSProgressCallback progressCallback,
											  OSSCompletedCallback callback) {
		OSS client = QuariVoApplication.me().getOosClient();
		String buncket = SysConfigRequestHelper.getOosBuncket(QuariVoApplication.me());

		PutObjectRequest put = new PutObjectRequest(buncket, dstKey, srcFile);
		put.setProgressCallback(progressCallback);
		// Returns at once, and progress and completion are reported through the two callbacks.
		client.asyncPutObject(put, callback);
	}

	/**
	 *
	 * @param fileUuid uuid 文件对应的UUID
	 * @param srcFile  srcFile 需要上传的文件，绝对路径
	 * @param progressCallback 实现上传进度回调
	 * @param userCallback 上传结果回调
	 */
	public static void uploadFileWithProgressResumable(String fileUuid, String srcFile,
													   OSSProgressCallback progressCallback, OSSCompletedCallback userCallback) {
		// The SDK keeps its resume checkpoint files under this external-storage directory, so
		// resuming works only while those files survive.
		String recordDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wf_resume_oss_record/";
		// 创建记录保存的文件夹
		File recordDir = new File(recordDirectory);
		if (!recordDir.exists()) {
			recordDir.mkdirs();
		}
		// 记录UUID与本地文件路径的对应关系
		writeUUIDResumable(fileUuid, srcFile);
		OSS oss = QuariVoApplication.me().getOosClient();

		String buncket = SysConfigRequestHelper.getOosBuncket(QuariVoApplication.me());
		// The UUID is the object key, so resuming the same file reuses the same key. srcFile must
		// be an absolute path.
		ResumableUploadRequest request = new ResumableUploadRequest(buncket, fileUuid, srcFile, recordDirectory);
		// 设置是否删除，设置为false的时候，断点记录保留
		request.setDeleteUploadOnCancelling(false);
		request.setProgressCallback(progressCallback);

		// Wraps the caller's callback so the record is cleared on success. On failure the record
		// stays, which lets readUUIDResumable return the same UUID for a retry.
		oss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
			@Override
			public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
				// The record is removed before the user callback runs, so a callback that calls
				// readUUIDResumable for this file gets a fresh UUID.
				deleteUUIDResumable(fileUuid);
				// userCallback may be null, in which case only the record handling runs.
				if (userCallback != null) {
					userCallback.onSuccess(request, result);
				}
			}
			@Override
			public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
				if (userCallback != null) {
					userCallback.onFailure(request, clientException, serviceException);
				}
			}
		});
	}

	public static String buildUUID() {
		return UUID.randomUUID().toString();
	}

    /**
     * 读取断点续传配置记录
     * @param localFilePath 本地文件路径
     * @return 该文件已记录的UUID，没有记录时返回新的UUID
     */
	public static String readUUIDResumable(String localFilePath) {
        SharedPreferences sp = QuariVoApplication.me().getSharedPreferences(FILE_CONF_RESUMABLE_OOS, Context.MODE_PRIVATE);
        Map<String, ?> all = sp.getAll();
        // Scans every stored entry, so each lookup reads all N records. If two UUIDs share a path,
        // the first one in the map's iteration order wins.
        for (String key : all.keySet()) {
            String string = sp.getString(key, null);
            if (localFilePath != null && localFilePath.equals(string)) {
                return key;
            }
        }
        // The new UUID is not saved here. It is recorded only when uploadFileWithProgressResumable
        // calls writeUUIDResumable, so a path that has never been uploaded gets a different random
        // UUID on each call until an upload starts.
        return buildUUID();
    }

    /**
     * 注册断点续传记录
     * @param uuid 文件对应的UUID
     * @param localFilePath 本地文件路径
     */
	public static void writeUUIDResumable(String uuid, String localFilePath) {
        SharedPreferences sp = QuariVoApplication.me().getSharedPreferences(FILE_CONF_RESUMABLE_OOS, Context.MODE_PRIVATE);
        // apply updates the in-memory map at once and writes to disk in the background. Putting an
        // existing uuid replaces its path.
        sp.edit().putString(uuid, localFilePath).apply();
    }

    /**
     * 删除续传记录
     * @param uuid uuid 文件对应的UUID
     */
    public static void deleteUUIDResumable(String uuid) {
        SharedPreferences sp = QuariVoApplication.me().getSharedPreferences(FILE_CONF_RESUMABLE_OOS, Context.MODE_PRIVATE);
        // Removing a uuid that has no record changes nothing.
        sp.edit().remove(uuid).apply();
    }
}
