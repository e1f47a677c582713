package com.lanvoro.myconsultant;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Confirmation dialog for restoring the database. OK starts a 15-second countdown, then restores
 * if external storage is mounted. Skip closes it without restoring, also during the countdown.
 */
public class AutoRestorePrompt extends Dialog {
	
	Button mOkButton;
	Button mSkipButton;
	TextView mDialogDesc;
	TextView mCountDown;
	Context mCtx;
	String mSdState;
	VehicleExpDbAdapter mDbHelper;
	/**
	 * Seconds left in the countdown. It is reset to 15 when storage is not mounted, so pressing OK
	 * again runs a full countdown.
	 */
	private int mProgressStatus = 15;
	/** True while a countdown runs, so a second OK starts no second one. */
	private boolean mCounting = false;
	/** Set by Skip: the countdown stops and restores nothing. */
	private volatile boolean mSkipped = false;
	/**
	 * Bound to the thread that builds the dialog, so the posted runnables update views there and
	 * not on the countdown thread.
	 */
	private Handler mHandler = new Handler();

	public AutoRestorePrompt(Context ctx, String sdState) {
		super(ctx);
		this.mCtx = ctx;
		this.mSdState = sdState;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.auto_restore_prompt);
	    this.mOkButton = (Button) findViewById(R.id.auto_restore_ok_button);
	    this.mSkipButton = (Button) findViewById(R.id.auto_restore_cancel_button);
	    this.mDialogDesc = (TextView) findViewById(R.id.auto_restore_prompt_textveiw);
	    this.mCountDown = (TextView) findViewById(R.id.auto_restore_countdown);
	    this.mDbHelper = new VehicleExpDbAdapter(mCtx);
	    registerListeners();
	}
	
	private void registerListeners() {
		this.mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCounting)
					return;
				mCounting = true;
				mDialogDesc.setVisibility(View.INVISIBLE);
				mCountDown.setVisibility(View.VISIBLE);
				runCountDown();
			}	
		});
		
		this.mSkipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSkipped = true;
				dismiss();
			}	
		});
	}
	
	private void runCountDown() {
	    new Thread(new Runnable() {
			public void run() {
	            // Runs off the UI thread. Each pass sleeps about one second, so starting from 15
	            // gives 15 text updates, the last showing 0.
	            while (mProgressStatus > 0 && !mSkipped) {
	            	mProgressStatus = countDown();
	                // Show the seconds left
	                mHandler.post(new Runnable() {
	                    public void run() {
	                        mCountDown.setText(String.format("%d", mProgressStatus));
	                    }
	                });
	            }
	            // Perform actions that must occur on the UI thread
	            mHandler.post(new Runnable() {
					public void run() {
						if (mSkipped)
							return;
						// Storage state is read again here, after the wait, rather than relying on
						// the value passed to the constructor.
						mSdState = Environment.getExternalStorageState();
						if (mSdState.equals(Environment.MEDIA_MOUNTED)) {
							dismiss();
							mDbHelper.restoreDb();
							Log.d("myConsultant", "sdState mounted");
						} else {
							mDialogDesc.setVisibility(View.VISIBLE);
							mCountDown.setVisibility(View.INVISIBLE);
							mDialogDesc.setText(R.string.auto_restore_prompt_shared_2);
							mProgressStatus = 15;
							mCounting = false;
						}
					}
	            });
	        }
	    }).start();
	}
	
	/**
	 * An interrupted sleep only cuts that tick short. The count still drops by one.
	 */
	private int countDown() {
		try {
			Thread.sleep(1000); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return --mProgressStatus;
	}	
}
