/*
 * Activity that adds a new vehicle mileage expense or edits a stored one, chosen by the
 * "addExpense" and "_id" extras of the launching intent. onCreate binds the views and registers
 * listeners. Each onResume reads purchased items to decide whether ads stop loading, fills the
 * fields once (the current time and zeros, or the stored row), then reformats the numbers and
 * recomputes miles driven. Tapping a field opens a numbered dialog from onCreateDialog bound to
 * that view. Saving strips grouping commas, inserts or updates through VehicleExpDbAdapter and
 * finishes. A contact drop-down with a dimmed overlay offers outside links.
 */
package com.lanvoro.myconsultant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class VehicleExpEdit extends Activity{
	/**
	 * Row of the expense being edited, from the "_id" extra; it is read only in edit mode, by
	 * savedPreferences and updateExpenseToDb.
	 */
	private long mRowId;
	/**
	 * True means the save inserts a new row; false means it updates mRowId.
	 */
	private boolean mAddExpense;
	/**
	 * Passed unchanged to every CustomCalcDialog this screen creates.
	 */
	static final int VEHICLE_EXP_EDIT_TRIGGER = 2;
	
	TextView partyId = null;
    TextView date;
    TextView time;
    EditText description;
    TextView startMile;
    TextView endMile;
    TextView totalMiles;
    TextView fees;
    AdView mAdView;
    ImageView saveButton;
    RelativeLayout dateTimeSelection;
    
    RelativeLayout vehicleExpEditBackground;
    /**
     * Entry time in milliseconds; savedPreferences sets it, it is handed to DateTimeDialog and
     * written with the row.
     */
    public long mUnixTime;    
	private VehicleExpDbAdapter mDbHelper;
	
	TextView mContactUsButton;
	RelativeLayout mSmokeOutBg;
	RelativeLayout mAttachContactUs;
	Animation mDropDownAnim;
	Animation mSmokeOutAnim;
	Animation mSmokeOutAnimOut;
	LayoutInflater mInflater;
	ContactUsDropDown mContactUsDropDown;
	Button mAppFuryButton;
	Button mFacebook;
	Button mTwitter;
	Button mTellAFriend;
	Button mRateTheApp;
	
	/**
	 * Product ids from the purchase database; each getOwnedItems call appends to it and nothing
	 * here clears it.
	 */
	ArrayList<String> mOwnedItems = new ArrayList<String>();
	Cursor mCursor;
	PurchaseDatabase mPurchaseDb;
	/**
	 * Once set to true it stays true for the life of this activity.
	 */
	boolean mNoAdsOwned = false;
	ImageView topLogo;
	/** Set once the fields are filled, so a later resume keeps what was typed since. */
	boolean mFieldsFilled = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_exp_edit);
        
        topLogo = (ImageView) findViewById(R.id.top_logo);
        
        dateTimeSelection = (RelativeLayout) findViewById(R.id.date_row);
        date = (TextView) findViewById (R.id.date_entry);
        time = (TextView) findViewById (R.id.time_entry);
        description = (EditText) findViewById (R.id.purpose_entry);
        startMile = (TextView) findViewById (R.id.start_mile_entry);
        endMile = (TextView) findViewById (R.id.end_mile_entry);
        totalMiles = (TextView) findViewById (R.id.miles_driven_entry);
        fees = (TextView) findViewById (R.id.fees_entry);
        mAdView = (AdView)findViewById(R.id.adView);
        saveButton = (ImageView) findViewById(R.id.save_button1);
        
        vehicleExpEditBackground = (RelativeLayout) findViewById(R.id.vehicle_exp_edit_background);
        
        mContactUsButton = (TextView) findViewById(R.id.contact_us_button_vee);
        mSmokeOutBg = (RelativeLayout) findViewById(R.id.smoke_out_background_vee);
        mAttachContactUs = (RelativeLayout) findViewById(R.id.attach_contact_us_vee);
        mDropDownAnim = AnimationUtils.loadAnimation(this, R.anim.drop_down_anim_down);
        mSmokeOutAnim = AnimationUtils.loadAnimation(this, R.anim.smoke_out_anim);
        mSmokeOutAnimOut = AnimationUtils.loadAnimation(this, R.anim.smoke_out_anim_out);
        
        mInflater = getLayoutInflater();
        mInflater.inflate(R.layout.contact_us_layout, mAttachContactUs);
        mContactUsDropDown = (ContactUsDropDown) findViewById(R.id.contact_us_layout);
        mContactUsDropDown.setVisibility(View.GONE);
        mContactUsDropDown.setCurrentActivity("VehicleExpEdit");
        
        mAppFuryButton = (Button) findViewById(R.id.appfury);
        mFacebook = (Button) findViewById(R.id.facebook);
        mTwitter = (Button) findViewById(R.id.twitter);
        mTellAFriend = (Button) findViewById(R.id.tell_a_friend);
        mRateTheApp = (Button) findViewById(R.id.rate_the_app);

        // The intent must carry extras with a Boolean "addExpense", because a missing one fails
        // the unboxing; "_id" reads 0 when absent, which only matters in edit mode.
        mAddExpense = (Boolean) getIntent().getExtras().get("addExpense");
        mRowId = getIntent().getExtras().getLong("_id");

		// The adapter is only constructed here; it is opened and closed around each use.
		mDbHelper = new VehicleExpDbAdapter(this);
        
		registerListeners(); 
		registerDropDownButtons();
	}

	/**
	 * Each button resets its background to the selector on touch and returns false so the click
	 * still fires. Each click then opens its target through an intent.
	 */
	private void registerDropDownButtons() {
		mAppFuryButton.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				mAppFuryButton.setBackgroundResource(R.drawable.contact_us_button_selector);
				return false;
			}
		});
		
		mFacebook.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				mFacebook.setBackgroundResource(R.drawable.contact_us_button_selector);
				return false;
			}
		});
		
		mTwitter.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				mTwitter.setBackgroundResource(R.drawable.contact_us_button_selector);
				return false;
			}
		});
		
		mTellAFriend.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				mTellAFriend.setBackgroundResource(R.drawable.contact_us_button_selector);
				return false;
			}
		});
		
		mRateTheApp.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				mRateTheApp.setBackgroundResource(R.drawable.contact_us_button_selector);
				return false;
			}
		});
		
		// Logs a named analytics event, then hands the URI to whichever app handles ACTION_VIEW.
		mAppFuryButton.setOnClickListener(new OnClickListener(){
			public void onClick (View v){
				FlurryAgent.onEvent("Contact Us - Appmaker");
				Uri uri = Uri.parse("http://www.appmaker.example");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(browserIntent);
			}
		});
		
		mFacebook.setOnClickListener(new OnClickListener(){
			public void onClick (View v){
				FlurryAgent.onEvent("Contact Us - Facebook");
				Uri uri = Uri.parse("http://www.facebook.com/SampleApp");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(browserIntent);
			}
		});
		
		mTwitter.setOnClickListener(new OnClickListener(){
			public void onClick (View v){
				FlurryAgent.onEvent("Contact Us - Twitter");
				Uri uri = Uri.parse("http://twitter.com/#!/SampleApp");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(browserIntent);
			}
		});
		
		mTellAFriend.setOnClickListener(new OnClickListener(){
			public void onClick (View v){
				// ACTION_SEND goes through a chooser so the user picks the sending app; this
				// button logs no analytics event.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "myConsultant");
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						"Check out this great app I've been using on my Android called myConsultant that makes checking out a breeze!  It also allows me to easily log my vehicle mileage and expenses.  You should give it a try... Search for myConsultant in the Android Market or on iPhone!");
				startActivity(Intent.createChooser(emailIntent, "Email to Friend"));
			}
		});
		
		mRateTheApp.setOnClickListener(new OnClickListener(){
			public void onClick (View v){
				FlurryAgent.onEvent("Contact Us - Rate The App");
				// A market URI for this package opens its store listing.
				Uri uri = Uri.parse("market://details?id=com.lanvoro.myconsultant");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(browserIntent);
			}
		});
	}
	
	/**
	 * Reverses the contact button's opening steps: hides the overlay and runs its fade-out, hides
	 * the drop-down and calls clearImage to match the setImage done on opening.
	 */
	public void closeDropDown() {
		mSmokeOutBg.setVisibility(View.GONE);
		mSmokeOutBg.startAnimation(mSmokeOutAnimOut);
		mContactUsDropDown.setVisibility(View.GONE);
		mContactUsDropDown.clearImage();
	}

	private void registerListeners() {
		mContactUsButton.setOnClickListener(new OnClickListener(){
			public void onClick (View v){
				// The drop-down bitmap is decoded again on every open, and the position is reset
				// to 0,0 before it is shown.
				mContactUsDropDown.setImage(BitmapFactory.decodeResource(getResources(),
						R.drawable.contact_us_drop_down));
				mContactUsDropDown.setPosition(0, 0);
				mSmokeOutBg.setVisibility(View.VISIBLE);
				mSmokeOutBg.startAnimation(mSmokeOutAnim);
				mContactUsDropDown.setVisibility(View.VISIBLE);
				mContactUsDropDown.startAnimation(mDropDownAnim);
				FlurryAgent.onEvent("Contact Us Selected");
			}
		});
		
		// Swallows clicks on the dimmed background while the drop-down is open
		mSmokeOutBg.setOnClickListener(new OnClickListener(){
			public void onClick (View v){
			}
		});
		
		saveButton.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the click listener below still
				// runs.
				saveButton.setImageResource(R.drawable.save_selector);
				return false;
			}
		});
		
		saveButton.setOnClickListener(new OnClickListener(){
			public void onClick (View textView){
				// mathCalculations writes values with grouping commas, such as "12,345.60", which
				// Float.parseFloat rejects; stripping gives "12345.60".
				startMile.setText(startMile.getText().toString().replace(",", ""));
				endMile.setText(endMile.getText().toString().replace(",", ""));
				totalMiles.setText(totalMiles.getText().toString().replace(",", ""));
				fees.setText(fees.getText().toString().replace(",", ""));
				
				// The party id is always "0", which parses to 0 in both save paths.
				if (mAddExpense){
					saveExpenseToDb(
							mUnixTime,
							date.getText().toString(), 
				    		time.getText().toString(), 
				    		description.getText().toString(), 
				    		startMile.getText().toString(),
				    		endMile.getText().toString(),
				    		totalMiles.getText().toString(),
				    		fees.getText().toString(),
				    		"0");
				}
				else {
					updateExpenseToDb(
							mRowId,
							mUnixTime,
				    		date.getText().toString(), 
				    		time.getText().toString(), 
				    		description.getText().toString(), 
				    		startMile.getText().toString(),
				    		endMile.getText().toString(),
				    		totalMiles.getText().toString(),
				    		fees.getText().toString(),
				    		"0");
					
				}
				
			}
		});
		
		// Date and time share dialog 5, because one DateTimeDialog writes both views.
		date.setOnClickListener(new OnClickListener(){
    		public void onClick (View textView){
    			showDialog(5);
    		}
    	});		
		
		time.setOnClickListener(new OnClickListener(){
    		public void onClick (View textView){
    			showDialog(5);
    		}
    	});
		
		// Ids 1 to 4 each map one number field to its own CustomCalcDialog in onCreateDialog.
		startMile.setOnClickListener(new OnClickListener(){
    		public void onClick (View textView){
    			showDialog(1);
    		}
    	});
		
		endMile.setOnClickListener(new OnClickListener(){
    		public void onClick (View textView){
    			showDialog(2);
    		}
    	});
		
		totalMiles.setOnClickListener(new OnClickListener(){
    		public void onClick (View textView){
    			showDialog(3);
    		}
    	});	
		
		fees.setOnClickListener(new OnClickListener(){
    		public void onClick (View textView){
    			showDialog(4);
    		}
    	});	
	}

	/**
	 * Only the odometer readings and party id are parsed; miles and amount stay strings.
	 * Non-numeric odometer text makes parseFloat throw before the database is opened. On success
	 * the row is inserted, the adapter is closed and the screen finishes.
	 */
	private void saveExpenseToDb(
			long unixTime,
    		String date, 
    		String time, 
    		String description, 
    		String startMile,
    		String endMile,
    		String miles,
    		String amount,
    		String partyId) {
		
		float fStartMile = Float.parseFloat(startMile);
		float fEndMile = Float.parseFloat(endMile);
		long fPartyId = Long.parseLong(partyId);
	
		mDbHelper.open();
		mDbHelper.createExpense(
				unixTime,
				date, 
	    		time, 
	    		description, 
	    		fStartMile,
	    		fEndMile,
	    		miles,
	    		amount,
	    		fPartyId);
		mDbHelper.close();
		
		finish();
		
	}
	
	/**
	 * Same steps as saveExpenseToDb, but updateExpense rewrites the row rowId instead of inserting
	 * a new one.
	 */
	private void updateExpenseToDb(
			long rowId,
			long unixTime,
    		String date, 
    		String time, 
    		String description, 
    		String startMile,
    		String endMile,
    		String miles,
    		String amount,
    		String partyId) {
		
		float fStartMile = Float.parseFloat(startMile);
		float fEndMile = Float.parseFloat(endMile);
		long fPartyId = Long.parseLong(partyId);
	
		mDbHelper.open();
		mDbHelper.updateExpense(
				rowId,
				unixTime,
				date, 
	    		time, 
	    		description, 
	    		fStartMile,
	    		fEndMile,
	    		miles,
	    		amount,
	    		fPartyId);
		mDbHelper.close();
		
		finish();
		
	}
	
	/**
	 * Order matters here. Purchases are read first so mNoAdsOwned is known before the ad check.
	 * On the first resume only, savedPreferences then fills every field, in add mode with the
	 * current time and zeros and in edit mode from the stored row. mathCalculations formats the
	 * fields and recomputes the total last.
	 */
	@Override
	public void onResume() {
		super.onResume();	
		// A new PurchaseDatabase is made on each resume and closed in onStop.
		mPurchaseDb = new PurchaseDatabase (this);
		getOwnedItems();
		
		if (mNoAdsOwned) {
			mAdView.stopLoading();
		}

		if (!mFieldsFilled) {
			savedPreferences();
			mFieldsFilled = true;
		}
		// Runs on every resume, not only the first, so the shown numbers are always normalized.
		mathCalculations();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // The analytics session opened here is closed in onStop.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	  }
	
	@Override
	public void onStop() {
		super.onStop();
		mPurchaseDb.close();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    getMenuInflater().inflate(R.menu.vehicle_exp_edit_options, menu);
	    return true;
	  }
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {	
		super.onMenuItemSelected(featureId, item);
		
		// The two handled items return true; any other item returns the superclass result.
		switch (item.getItemId()) {
		
		case R.id.options:
			// Dialog 6 lets the user choose the screen background.
			showDialog(6);
			break;
		
		case R.id.irs_website:
			FlurryAgent.onEvent("Menu - Tax Laws Selected");
			Uri uri = Uri.parse("http://www.irs.gov/taxtopics/tc510.html");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(browserIntent);
			break;
		
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Android caches a dialog per id after showDialog first creates it. Each calculator
		// therefore stays bound to the same TextView, and DateTimeDialog gets mUnixTime as it
		// stood on first display.
		super.onCreateDialog(id);
		Dialog dialog = null;
		switch(id) {
		case 1:
			dialog = new CustomCalcDialog(this, startMile, VEHICLE_EXP_EDIT_TRIGGER);
			dialog.setTitle("Enter Odometer Reading");	
			break;
		case 2:
			dialog = new CustomCalcDialog(this, endMile, VEHICLE_EXP_EDIT_TRIGGER);
			dialog.setTitle("Enter Odometer Reading");	
			break;
		case 3:
			dialog = new CustomCalcDialog(this, totalMiles, VEHICLE_EXP_EDIT_TRIGGER);
			dialog.setTitle("Enter Miles Driven");	
			break;
		case 4:
			dialog = new CustomCalcDialog(this, fees, VEHICLE_EXP_EDIT_TRIGGER);
			dialog.setTitle("Enter fees");	
			break;
		case 5:
			dialog = new DateTimeDialog(this, mUnixTime, date, time);
			dialog.setTitle("");
			break;
		case 6:
			dialog = new BackgroundOptionsDialog(this, vehicleExpEditBackground);
			dialog.setTitle("Choose Background:");		
			break;
		}
		return dialog;
	}
	
	private void savedPreferences() {
		if (mAddExpense) {
			topLogo.setImageResource(R.drawable.vehicle_add_exp_title);
			// Add mode stamps the current time and formats it with the default locale, as a medium
			// date and a short time.
			mUnixTime = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
			this.date.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, 
					Locale.getDefault()).format(mUnixTime));
        	this.time.setText(DateFormat.getTimeInstance(DateFormat.SHORT, 
        			Locale.getDefault()).format(mUnixTime));
        	this.startMile.setText("0.00");
        	this.endMile.setText("0.00");
        	this.totalMiles.setText("0.00");
        	this.fees.setText("0.00");
		}
		
		else {
			topLogo.setImageResource(R.drawable.vehicle_edit_exp_title);
			// The adapter is closed right after fetchExpense, and the returned cursor is read
			// after that.
			mDbHelper.open();
			Cursor expense = mDbHelper.fetchExpense(mRowId);
			// startManagingCursor hands the cursor to the activity lifecycle for deactivation and
			// closing.
			startManagingCursor(expense);
			mDbHelper.close();
			
			// getColumnIndexOrThrow throws IllegalArgumentException if the adapter's row lacks any
			// of these column names.
			mUnixTime = expense.getLong(expense
					.getColumnIndexOrThrow("UNIX_date"));
			
			this.date.setText(expense.getString(expense
					.getColumnIndexOrThrow("date"))); 
			this.time.setText(expense.getString(expense
					.getColumnIndexOrThrow("time")));   		
			this.description.setText(expense.getString(expense
					.getColumnIndexOrThrow("description")));  
			this.startMile.setText(expense.getString(expense
					.getColumnIndexOrThrow("start_mile")));  
			this.endMile.setText(expense.getString(expense
					.getColumnIndexOrThrow("end_mile")));  
			this.totalMiles.setText(expense.getString(expense
					.getColumnIndexOrThrow("miles")));  
			this.fees.setText(expense.getString(expense
					.getColumnIndexOrThrow("amount")));  
		}
		
		// The saved background is applied in both modes.
		SharedMethods sharedMethods = new SharedMethods(this, vehicleExpEditBackground);
		sharedMethods.backgroundSelection();
	}	
	
	/**
	 * Each field is normalized on its own: commas are stripped, the text is parsed and written
	 * back as "%,.2f". Text that fails to parse keeps its commas removed, and its number stays 0.
	 * Example: start "1,000", end "1250.5" give "1,000.00", "1,250.50" and a total of "250.50".
	 */
	public void mathCalculations() {
		
		float numStartMile=0;
		float numEndMile=0;
		
		try{
			startMile.setText(startMile.getText().toString().replace(",", ""));
			numStartMile = Float.parseFloat(startMile.getText().toString());
			// Locale.US fixes "," as the grouping sign and "." as the decimal point, so stripping
			// commas and reparsing works on any device locale.
			startMile.setText(String.format(Locale.US, "%,.2f", numStartMile));
		} catch (Exception e) {
		}
		
		try{
			endMile.setText(endMile.getText().toString().replace(",", ""));
			numEndMile = Float.parseFloat(endMile.getText().toString());
			endMile.setText(String.format(Locale.US, "%,.2f", numEndMile));
		} catch (Exception e) {
		}
		
		try{
			totalMiles.setText(totalMiles.getText().toString().replace(",", ""));
			float numTotalMiles = Float.parseFloat(totalMiles.getText().toString());
			totalMiles.setText(String.format(Locale.US, "%,.2f", numTotalMiles));
		} catch (Exception e) {
		}
		
		try{
			fees.setText(fees.getText().toString().replace(",", ""));
			float numFees = Float.parseFloat(fees.getText().toString());
			fees.setText(String.format(Locale.US, "%,.2f", numFees));
		} catch (Exception e) {
		}
		
		// When both readings are 0, the total miles typed by hand is kept as entered.
		if (numStartMile == 0 && numEndMile == 0) {
	    	return;
	    }
		
	    // Otherwise the total is derived from the readings. An end not above the start, such as
	    // start 500 and end 400, or an end left at 0, forces "0.00" and overwrites any typed
	    // total.
	    if (numStartMile < numEndMile){
	    	try {
	    		totalMiles.setText(String.format(Locale.US, "%,.2f", (numEndMile - numStartMile)));
	    	} catch (Exception e) {
	    	}
	    } else {
	    	totalMiles.setText("0.00");
	    }
	}
	
    /**
     * Rebuilds mNoAdsOwned from the purchase records. It must run before the ad check in onResume.
     */
    private void getOwnedItems () {
    	boolean failed = false;
    	
    	try {
    		mCursor = mPurchaseDb.queryAllPurchasedItems();
    		int productIdCol = mCursor.getColumnIndexOrThrow("_id");
		
    		while (mCursor.moveToNext()) {
    			String productId = mCursor.getString(productIdCol);
    			mOwnedItems.add(productId);
    		}        
    	} catch (Exception e) {
    		// A failed read is swallowed, so mNoAdsOwned keeps whatever value it already had.
    		failed = true;
    	} finally {
    		// The cursor is left open when reading the purchases failed
    		if (!failed) {
    			// The cursor is closed only after a read that completed.
    			mCursor.close();
    		}
    	}
		
		// Any matching id among the owned items switches ads off.
		for (int i = 0; i < mOwnedItems.size(); i++) {
			if (mOwnedItems.get(i).equals("no_ads_001")) {
				mNoAdsOwned = true;
			}
		}
    }
}
