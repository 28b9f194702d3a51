/*
 * Queries the stored recordings on a worker thread, keeps the first shangmen and the first baifang
 * bean, then on the UI thread hides the box of any missing one and wires a
 * RecordEndingPlayViewController to each box. Each controller's onPreStart stops the other
 * controller, so starting one playback halts the other. Both controllers are stopped when the
 * fragment is destroyed and when the back box is clicked. The retry button opens a confirmation
 * dialog, and confirming it replaces this fragment with BackEndRetryFragment.
 */
package com.quarivo.borrower.activity.recordaudio.backend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.dialogs.RecordRetryConfirmDialog;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioFragmentTag;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFileManager;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.players.OnRecordPlayListener;
import com.quarivo.borrower.activity.recordaudio.players.RecordEndingPlayViewController;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dtovue.ParamAidRecordAudio;
import com.quarivo.utils.CommonUtils;

import java.util.List;

/**
 * 后台录音试听
 */
public class BackEndRecordEndingFragment extends BaseFragment {
	
	private ImageView vfile_player_shangmen;
	private TextView vfileSizeShangmen;
	private SeekBar vseekerShangmen;
	private TextView vfileProgressShangmen;
	private TextView vfileTotalShangmen;
	private TextView vfileSizeBaifang;
	private SeekBar vseekerBaifang;
	private TextView vfileProgressBaifang;
	private TextView vfileTotalBaifang;
	private ImageView vretry;
	private View vfile_box_shangmen;
	private View vfile_box_baifang;
	/**
	 * Play button for the baifang controller; the shangmen controller uses vfile_player_shangmen
	 * instead.
	 */
	private ImageView vplayer;
	
	/**
	 * Written by SearchAudioTask on its worker thread and read in the UI callback; null means the
	 * query returned nothing for that kind.
	 */
	FileRecordBean beanShangmen = null;
	FileRecordBean beanBaifang = null;
	
	/**
	 * Both stay null until bindViewEvents runs after the search, which is why every use of them is
	 * null-checked.
	 */
	RecordEndingPlayViewController controllerShangmen = null;
	RecordEndingPlayViewController controllerBaifang = null;
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate( R.layout.fragment_recordaudio_backend_ending, container, false );
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Only starts the asynchronous query; views are bound later, when the task's callback runs
		// on the UI thread.
		doSearchAudio();
		
	}
	
	@Override
	public void onDestroy() {
		
		// Stops any playback before the base teardown; with no finished search both controllers
		// are null and nothing happens.
		releaseAllMediaPlayer();
		
		super.onDestroy();
	}
	
	@Override
	protected void initHeader() {
		super.initHeader();
		
		vtitle.setText( "试听录音" );
		vbackbox.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Navigation happens first, then both players are stopped, so leaving by the back
				// box does not leave audio running.
				RecordAudioFragmentHelper.navbackFragment( getActivity() );
				
				releaseAllMediaPlayer();
			}
		} );
	}
	
	@Override
	public void initViews(View contentView) {
		super.initViews(contentView);
		
		this.vfile_player_shangmen = contentView.findViewById( R.id.vfile_player_shangmen );
		this.vfileSizeShangmen = contentView.findViewById( R.id.vfile_size_shangmen );
		this.vseekerShangmen = contentView.findViewById( R.id.vseeker_shangmen );
		this.vfileProgressShangmen = contentView.findViewById( R.id.vfile_progress_shangmen );
		this.vfileTotalShangmen = contentView.findViewById( R.id.vfile_total_shangmen );
		this.vfileSizeBaifang = contentView.findViewById( R.id.vfile_size_baifang );
		this.vseekerBaifang = contentView.findViewById( R.id.vseeker_baifang );
		this.vfileProgressBaifang = contentView.findViewById( R.id.vfile_progress_baifang );
		this.vfileTotalBaifang = contentView.findViewById( R.id.vfile_total_baifang );
		
		this.vretry = contentView.findViewById( R.id.vretry );
		this.vplayer = contentView.findViewById( R.id.vplayer );
		
		this.vfile_box_shangmen = contentView.findViewById( R.id.vfile_box_shangmen );
		this.vfile_box_baifang = contentView.findViewById( R.id.vfile_box_baifang );
	}
	
	/**
	 * Each bean is handed over once here, so this must run after SearchAudioTask has filled them;
	 * a missing bean is passed as null while its box is already hidden.
	 */
	private void bindViewEvents() {
		
		controllerShangmen = new RecordEndingPlayViewController( getActivity() );
		controllerShangmen.setFileRecordBean( this.beanShangmen );
		controllerShangmen.setSeekBar( this.vseekerShangmen );
		controllerShangmen.setVplayer( this.vfile_player_shangmen );
		controllerShangmen.setVprogress( this.vfileProgressShangmen );
		controllerShangmen.setVsize( this.vfileSizeShangmen );
		controllerShangmen.setVtotal( this.vfileTotalShangmen );
		// Renders with the bean and views set above; the listener is attached only after this.
		controllerShangmen.doRender();
		controllerShangmen.setOnRecordPlayListener( new OnRecordPlayListener() {
			
			@Override
			public void onStop() {
				
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onPreStop() {
				
			}
			
			// Before shangmen starts, baifang is stopped; the null check covers a click that lands
			// before controllerBaifang is assigned a few lines below.
			@Override
			public void onPreStart() {
				if ( controllerBaifang != null ) {
					controllerBaifang.doStop();
				}
			}
		} );
		
		controllerBaifang = new RecordEndingPlayViewController( getActivity() );
		controllerBaifang.setFileRecordBean( this.beanBaifang );
		controllerBaifang.setSeekBar( this.vseekerBaifang );
		controllerBaifang.setVplayer( this.vplayer );
		controllerBaifang.setVprogress( this.vfileProgressBaifang );
		controllerBaifang.setVsize( this.vfileSizeBaifang );
		controllerBaifang.setVtotal( this.vfileTotalBaifang );
		controllerBaifang.doRender();
		controllerBaifang.setOnRecordPlayListener( new OnRecordPlayListener() {
			
			@Override
			public void onStop() {
				
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onPreStop() {
				
			}
			
			@Override
			public void onPreStart() {
				
				// Mirror of the shangmen hook: starting baifang stops shangmen.
				if ( controllerShangmen != null ) {
					controllerShangmen.doStop();
				}
			}
		} );
		
		// 重试
		this.vretry.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				doRecordRetry();
			}
		} );
	}
	
	private void releaseAllMediaPlayer() {
		
		if ( controllerShangmen != null ) {
			controllerShangmen.doStop();
		}
		if ( controllerBaifang != null ) {
			controllerBaifang.doStop();
		}
	}
	
	/**
	 * Cancel does nothing; only commit leaves this screen, switching to the retry fragment with no
	 * arguments.
	 */
	private void doRecordRetry() {
		
		RecordRetryConfirmDialog dialog = new RecordRetryConfirmDialog( getActivity() );
		dialog.setContentText( "已上传的录音将会被覆盖。\n确定要重新录制吗?" );
		dialog.show();
		// Listeners are set after show(), so they must be in place before the user can tap.
		dialog.setOnCancelListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		} );
		dialog.setOnCommitListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				RecordAudioFragmentHelper.replaceRecordFragment( getActivity(), EnumRecordAudioFragmentTag.BackEndRetryFragment, null );
			}
		} );
	}
	
	/**
	 * Thread subclass: start() shows a loading dialog on the calling thread, so it must be called
	 * on the UI thread; run() does the queries off it and posts the result back.
	 */
	class SearchAudioTask extends Thread {
		Runnable callback;
		LoadingDialog loadingDialog = null;
		
		public void setCallback(Runnable callback) {
			this.callback = callback;
		}
		
		@Override
		public synchronized void start() {
			super.start();
			
			loadingDialog = new LoadingDialog( getActivity() );
			loadingDialog.show();
		}
		
		@Override
		public void run() {
			// Calls Thread.run(), which does nothing here because the thread was built without a
			// Runnable.
			super.run();
			
			// One origin parameter feeds both queries.
			ParamAidRecordAudio originRecordParam = RecordAudioFragmentHelper.getOriginRecordParam();
			
			List<FileRecordBean> shangmenBeans = RecordAudioFileManager.doQueryBeansShangmen( originRecordParam );
			// A null or empty list leaves the bean null; with several results, for example three
			// files, only index 0 is kept.
			if ( shangmenBeans != null && shangmenBeans.size() > 0 ) {
				beanShangmen = shangmenBeans.get( 0 );
			}
			
			List<FileRecordBean> baifangBeans = RecordAudioFileManager.doQueryBeansBaifang( originRecordParam );
			if ( baifangBeans != null && baifangBeans.size() > 0 ) {
				beanBaifang = baifangBeans.get( 0 );
			}
			
			// When the activity is gone or finishing, the callback is skipped and only the dialog is
			// closed, while its window is still there. The views are then never bound and both
			// controllers stay null.
			FragmentActivity activity = getActivity();
			if ( activity == null || activity.isFinishing() ) {
				new Handler( Looper.getMainLooper() ).post( new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismissIfAttached();
					}
				} );
				return;
			}
			
			// Normal path: dismiss the loading dialog, then run the callback, both on the UI
			// thread so the callback can touch views.
			activity.runOnUiThread( new Runnable() {
				
				@Override
				public void run() {
					
					loadingDialog.dismiss();
					
					if ( callback != null ) {
						callback.run();
					}
				}
			} );
		}
	}
	
	/**
	 * Creates a new task on each call and starts it; the callback decides visibility and binds the
	 * controllers.
	 */
	private void doSearchAudio() {
		
		SearchAudioTask t = new SearchAudioTask();
		t.setCallback( new Runnable() {
			
			@Override
			public void run() {
				
				// e is true when at least one bean is missing; for example shangmen found and
				// baifang null gives a toast, hides only the baifang box, and still binds both.
				boolean e = beanShangmen != null && beanBaifang != null ? false : true;
				if ( e ) {
					CommonUtils.toast( ConstErrors.ERECORD_NOT_FOUND.getMsg() );
				}
				if ( beanShangmen == null ) {
					BackEndRecordEndingFragment.this.vfile_box_shangmen.setVisibility( View.GONE );
				}
				if ( beanBaifang == null ) {
					BackEndRecordEndingFragment.this.vfile_box_baifang.setVisibility( View.GONE );
				}
				
				// Runs even when both beans are null; each controller then gets a null bean for a
				// hidden box.
				bindViewEvents();
			}
		} );
		t.start();
	}
	
}
