/*
 * Drives the recording screen: a RecordClickButtonController records on the button, a hint dialog
 * shows the parameter's recordTips, and a listener on the RecordDragViewController singleton shows
 * the floating recorder's progress as duration text. A finished recording, or a progress report
 * flagged as timed out, both run a CompressLoadingDialog whose callback replaces this fragment
 * with BackEndCommitFragment. The progress listener is registered in initViews and removed in
 * onDestroy using the same field instance.
 */
package com.quarivo.borrower.activity.recordaudio.backend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.dialogs.CompressLoadingDialog;
import com.quarivo.borrower.activity.recordaudio.dialogs.RecordHintDialog;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioAidType;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioFragmentTag;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioHelper;
import com.quarivo.borrower.activity.recordaudio.players.OnMediaRecordCompleteListener;
import com.quarivo.borrower.activity.recordaudio.players.RecordClickButtonController;
import com.quarivo.borrower.activity.recordaudio.players.RecordDragViewController;
import com.quarivo.dtovue.ParamAidRecordAudio;

public class BackEndRecordEntryFragment extends BaseFragment {
	
	/**
	 * Created in initViews, bound to vrecordButton and to the origin record parameter.
	 */
	RecordClickButtonController recordButtonController = null;
	
	private ImageView vrecordButton;
	private TextView vrecordHint;
	private TextView vfile_duration;
	
	private View vrecord_retry_label;
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate( R.layout.fragment_recordaudio_backend_entry, container, false );
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	protected void initHeader() {
		super.initHeader();
		
		vtitle.setText( "拜访录音" );
		vbackbox.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Navigates back first, then, if the floating recorder still runs, makes it
				// visible again.
				RecordAudioFragmentHelper.navbackFragment( getActivity() );
				
				// 浮窗正在录制中时，返回后重新显示浮窗;
				if ( RecordDragViewController.getInstance().isRunning() ) {
					RecordDragViewController.getInstance().setVisibleDragRecordView( true );
				}
			}
		} );
	}
	
	@Override
	public void initViews(View contentView) {
		super.initViews(contentView);
		
		vrecordButton = contentView.findViewById( R.id.vrecord_button );
		vrecordHint = contentView.findViewById( R.id.vrecord_hint );
		vfile_duration = contentView.findViewById( R.id.vfile_duration );
		vrecord_retry_label = contentView.findViewById( R.id.vrecord_retry_label );
		vrecordHint.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				doRecordHint();
			}
		} );
		// Both forced baifang types show the retry label and the hint link; any other type leaves
		// them as the layout sets them.
		EnumRecordAudioAidType enumRecordAudioAidType = RecordAudioFragmentHelper.getEnumRecordAudioAidType();
		if ( EnumRecordAudioAidType.TYPE_FORCE_RECORD_BAIFANG == enumRecordAudioAidType ) {
			vrecord_retry_label.setVisibility( View.VISIBLE );
			vrecordHint.setVisibility( View.VISIBLE );
		} else if ( EnumRecordAudioAidType.TYPE_FORCE_RECORD_BAIFANG_ENDING == enumRecordAudioAidType ) {
			vrecord_retry_label.setVisibility( View.VISIBLE );
			vrecordHint.setVisibility( View.VISIBLE );
		}
		
		// 监听浮窗录制进度;
		RecordDragViewController.getInstance().addOnBackendRecordListener( onBackendRecordListener );
		
		// Passed as is, even when null; doRecordHint is where a null parameter is checked.
		ParamAidRecordAudio originRecordParam = RecordAudioFragmentHelper.getOriginRecordParam();
		recordButtonController = new RecordClickButtonController( getActivity(), vrecordButton );
		// Renders before the parameter and the completion listener are set.
		recordButtonController.doRender();
		recordButtonController.setParamAidRecordAudio( originRecordParam );
		// On completion the recording is compressed behind a loading dialog, and only its callback
		// moves on to the commit fragment.
		recordButtonController.setCompleteListener( new OnMediaRecordCompleteListener() {
			
			@Override
			public void onComplete() {
				
				// 压缩文件;
				new CompressLoadingDialog( getActivity(), new Runnable() {
					
					@Override
					public void run() {
						
						RecordAudioFragmentHelper.replaceRecordFragment( getActivity(), EnumRecordAudioFragmentTag.BackEndCommitFragment, null );
					}
				} ).start();
				
			}
		} );
	}
	
	/**
	 * Replaces the dialog text only with non-empty tips; a null parameter, null tips or empty tips
	 * keep the dialog's own text. Commit only closes the dialog.
	 */
	private void doRecordHint() {
		
		ParamAidRecordAudio originRecordParam = RecordAudioFragmentHelper.getOriginRecordParam();
		String tips = originRecordParam == null ? null : originRecordParam.recordTips;
		
		RecordHintDialog dialog = new RecordHintDialog( getActivity() );
		if ( tips != null && tips.length() > 0 ) {
			dialog.setContentText( tips );
		}
		dialog.show();
		dialog.setOnCommitListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		} );
	}
	
	/**
	 * Kept in a field so the exact object added in initViews can be removed in onDestroy.
	 */
	ThreadBackendRecord.OnBackendRecordListener onBackendRecordListener = new ThreadBackendRecord.OnBackendRecordListener() {
		
		@Override
		public void onProgress(final boolean isTimeout, final long progress) {
			
			// May be called off the UI thread; it returns early when the fragment is detached or
			// the activity is finishing, and otherwise posts all view work to the UI thread.
			if ( getActivity() == null )
				return;
			if ( getActivity().isFinishing() )
				return;
			
			getActivity().runOnUiThread( new Runnable() {
				
				@Override
				public void run() {
					
					// Formats the raw progress value for display; the view null check guards a
					// call that arrives before initViews.
					final String recordProgressText = RecordAudioHelper.getRecordProgressText( progress );
					
					if ( vfile_duration != null ) {
						vfile_duration.setText( recordProgressText );
					}
					// A timeout takes the same compress-then-commit path as onComplete, after the
					// final duration is shown.
					if ( isTimeout ) {
						new CompressLoadingDialog( getActivity(), new Runnable() {
							
							@Override
							public void run() {
								
								RecordAudioFragmentHelper.replaceRecordFragment( getActivity(), EnumRecordAudioFragmentTag.BackEndCommitFragment, null );
							}
						} ).start();
					}
				}
			} );
		}
	};
	
	@Override
	public void onDestroy() {
		
		// Pairs with addOnBackendRecordListener in initViews, done before the base teardown.
		RecordDragViewController.getInstance().removeOnBackendRecordListener( onBackendRecordListener );
		
		super.onDestroy();
	}
}
