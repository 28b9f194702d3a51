/*
 * Handles a record-audio request from the web page. receive parses the payload and maps its
 * stepName to an EnumRecordAudioAidType. On the UI thread it maps that type to a recording
 * fragment tag, decides whether to overwrite the shared recording state in
 * RecordAudioFragmentHelper, and switches fragments or starts recording through the
 * RecordDragViewController singleton. After posting that work it starts a separate thread that
 * deletes expired recording files. send and the permission callbacks are empty.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioAidType;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioFragmentTag;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFileManager;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.players.RecordDragViewController;
import com.quarivo.dtovue.ParamAidRecordAudio;
import com.quarivo.utils.CommonUtils;

import java.util.List;

public class ControllerAidRecordAudioExecute extends ControllerBase<ParamAidRecordAudio> {
	public ControllerAidRecordAudioExecute(Activity context) {
		super(context);
	}

	@Override
	public void send(String info) {

	}

	@Override
	public void receive(String aid, String data) {
		// Declared final because the UI runnable reads it directly.
		final ParamAidRecordAudio param = new Gson().fromJson(data, ParamAidRecordAudio.class);
		setParam(param);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 获取当前的Vue类型
				final EnumRecordAudioAidType vueType = EnumRecordAudioAidType.getAidType(param.stepName);
				// An unrecognised stepName shows a toast and returns before any shared state
				// changes. The cleanup thread further down still starts.
				if (vueType == null) {
					CommonUtils.toast("不支持的录音入口");
					return;
				}
				// If a type has no branch below, the tag stays null and neither block acts, so the
				// runnable ends without changing anything.
				EnumRecordAudioFragmentTag recordAudioTag = null;
				// 负责两件事，1，启动录音。2，为录音Fragment切换参数
				if (EnumRecordAudioAidType.TYPE_FORCE_RECORD_SHANGMEN == vueType) {
					recordAudioTag = EnumRecordAudioFragmentTag.FrontEndEntryFragment;
				} else if (EnumRecordAudioAidType.TYPE_FORCE_RECORD_BAIFANG == vueType) {
					recordAudioTag = EnumRecordAudioFragmentTag.BackEndEntryFragment;
				} else if (EnumRecordAudioAidType.TYPE_FORCE_RECORD_BAIFANG_ENDING == vueType) {
					recordAudioTag = EnumRecordAudioFragmentTag.BackEndEndingFragment;
				} else if (EnumRecordAudioAidType.TYPE_OPTION_RECORD_BAIFANG == vueType) {
					recordAudioTag = EnumRecordAudioFragmentTag.BackEndRetryFragment;
				} else if (EnumRecordAudioAidType.TYPE_OPTION_RECORD_BAIFANG_ENDING == vueType) {
					recordAudioTag = EnumRecordAudioFragmentTag.OptionEndingFragment;
				} else if (EnumRecordAudioAidType.TYPE_SUPPLYMENT_RECORD_SHANGMEN == vueType) {
					recordAudioTag = EnumRecordAudioFragmentTag.SupplyEntryFragment;
				}
				if (recordAudioTag != null) {
					// 未在录音，或正在录制同一个任务时，更新当前录制参数
					boolean dataChanged = false;
					// While a recording runs, the stored type and parameters are replaced only for
					// the same task. For example, a stored assignId "A" with an incoming "A"
					// updates them, but an incoming "B" leaves the running task untouched. With no
					// recording running, they are replaced.
					if (RecordDragViewController.getInstance().isRunning()) {
						ParamAidRecordAudio paramRecordStatic = RecordAudioFragmentHelper.getOriginRecordParam();
						// A missing stored param or a null stored assignId counts as a different
						// task.
						if (paramRecordStatic != null && paramRecordStatic.assignId != null && paramRecordStatic.assignId.equals(param.assignId)) {
							dataChanged = true;
						} else {
							dataChanged = false;
						}
					} else {
						dataChanged = true;
					}
					if (dataChanged) {
						RecordAudioFragmentHelper.setEnumRecordAudioAidType(vueType);
						RecordAudioFragmentHelper.setOriginRecordParam(param);
					}
					// TYPE_FORCE_RECORD_BAIFANG is skipped here because the block below switches
					// its fragment only when a recording is already running. Otherwise that block
					// starts a recording.
					if (EnumRecordAudioAidType.TYPE_FORCE_RECORD_BAIFANG != vueType) {
						// 立即切换录制页。
						RecordAudioFragmentHelper.replaceRecordFragment(activity, recordAudioTag, null);
					}
				}
				if (EnumRecordAudioAidType.TYPE_FORCE_RECORD_BAIFANG == vueType) {
					// 只有这种情况会弹出录音提示框.其他情况不需要。
					RecordDragViewController.getInstance().setVisibleDragRecordView(true);
					// 当前没有启动录音，则启动录音
					if (!RecordDragViewController.getInstance().isRunning()) {
						((Runnable) () -> {
							// The lambda is cast to Runnable and run immediately, so doStartRecord
							// is called synchronously on this UI thread.
							RecordDragViewController.getInstance().doStartRecord();
						}).run();
					} else {
						// 假如正在录音的，则立即更新界面。
						if (recordAudioTag != null) {
							RecordAudioFragmentHelper.replaceRecordFragment(activity, recordAudioTag, null);
						}
					}
				}
			}
		});
		// File cleanup runs on its own thread to keep it off the UI thread. Nothing here orders it
		// against the posted UI work.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RecordAudioFileManager.deleteExpiredFiles();
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	}

	public void requestPermission() {

	}
}
