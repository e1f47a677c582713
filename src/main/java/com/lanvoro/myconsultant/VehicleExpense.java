/*
 * Shows the vehicle expense entries for a chosen date range, with totals of miles and amounts, and
 * lets the user add, edit, delete and export them. On each onResume, getOwnedItems reads purchases
 * to decide whether ads stay. Then fillData reads the saved range from shared preferences, queries
 * two cursors through the database adapter, binds one to the list and sums it into the dashboard
 * totals. The second cursor and those totals feed the CSV export, which then hands the file to an
 * email chooser. Returning from any started activity calls fillData again, so edits, new entries
 * and range changes show at once.
 */
package com.lanvoro.myconsultant;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.io.FileWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class VehicleExpense extends ListActivity {
	
	/**
	 * Request codes for startActivityForResult; onActivityResult does not check them and refreshes
	 * the list for all of them.
	 */
	private static final int ACTIVITY_CREATE = 0;
    private static final int ACTIVITY_EDIT = 1;
    private static final int ACTIVITY_DATE_SELECT = 2;
    /**
     * Equals Menu.FIRST + 1, so 2; used both when adding the context-menu item and when matching
     * the selected item.
     */
    private static final int DELETE_ID = Menu.FIRST +1;
    
    /**
     * Values of the int stored under "dateRange" in the "myConsultant" preferences.
     * dateSelectionLogic maps each one to a from/to range, and a missing key reads as 0, so year
     * to date is the default.
     */
    public static final int YEAR_TO_DATE = 0;
    public static final int LAST_YEAR = 1;
    public static final int ALL_YEARS = 2;
    public static final int CUSTOM_DATES = 3;
    
    //Main Screen Elements
    RelativeLayout vehicleExpBackground;
    TextView mDateSelector;
    TextView mTotalMiles;
    TextView mTotalFees;
    ImageView mEnterNewExpense;
    AdView mAdView;
    TextView mBottomBuffer;
	
	//Drop Down Elements
    TextView mContactUsButton;
    /**
     * Dimmed layer shown with a fade animation while the contact-us drop-down is open, and hidden
     * again by closeDropDown.
     */
    RelativeLayout mSmokeOutBg;
    RelativeLayout mAttachContactUs;
    ContactUsDropDown mContactUsDropDown;
    Animation mDropDownAnim, mSmokeOutAnim, mSmokeOutAnimOut;
    LayoutInflater mInflater;
    Button mAppFuryButton, mFacebook, mTwitter, mTellAFriend, mRateTheApp;
	
	private VehicleExpDbAdapter mDbHelper;
	Cursor mExpenseCursor;
	Cursor mExpenseCursorExtended;
	Cursor mCursor;
	/**
	 * Bounds of the current range in milliseconds since the epoch, set by dateSelectionLogic
	 * before every query.
	 */
	public long mFromDate;
	public long mToDate;
	int mDateSelection;
    SharedPreferences mPermSave;
	
	/**
	 * Sums of the listed rows, set by dashBoardStats. They are reused for the totals row of the
	 * CSV export, so they reflect the last fillData call.
	 */
	float mTotalFee;
	float mTotalMile;
	
    //in app billing stuff
    PurchaseDatabase mPurchaseDb;
    /**
     * Product ids read from the purchase database; an entry equal to "no_ads_001" turns
     * mNoAdsOwned on.
     */
    ArrayList<String> mOwnedItems = new ArrayList<String>();
    /**
     * Only ever set to true, by getOwnedItems, so once the ad-free purchase is seen it stays in
     * effect for this activity instance.
     */
    boolean mNoAdsOwned = false; 

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_expense);
        vehicleExpBackground = (RelativeLayout) findViewById(R.id.vehicle_exp_background);
        mDateSelector = (TextView) findViewById(R.id.date_selector);
        mTotalMiles = (TextView) findViewById(R.id.total_miles);
        mTotalFees = (TextView) findViewById(R.id.total_amount);
        mEnterNewExpense = (ImageView) findViewById(R.id.new_vehicle_exp_button);
        mAdView = (AdView) findViewById(R.id.adView);
        mBottomBuffer = (TextView) findViewById(R.id.ve_bottom_buffer);
        
        //Contact Us Drop Down References
        mContactUsButton = (TextView) findViewById(R.id.contact_us_button_ve);
        mSmokeOutBg = (RelativeLayout) findViewById(R.id.smoke_out_background_ve);
        mAttachContactUs = (RelativeLayout) findViewById(R.id.attach_contact_us_ve);
        mDropDownAnim = AnimationUtils.loadAnimation(this, R.anim.drop_down_anim_down);
        mSmokeOutAnim = AnimationUtils.loadAnimation(this, R.anim.smoke_out_anim);
        mSmokeOutAnimOut = AnimationUtils.loadAnimation(this, R.anim.smoke_out_anim_out);
        mInflater = getLayoutInflater();
        // Inflates the drop-down layout into the attach container, so the lookup on the next line
        // finds it inside this activity's view tree.
        mInflater.inflate(R.layout.contact_us_layout, mAttachContactUs);
        mContactUsDropDown = (ContactUsDropDown) findViewById(R.id.contact_us_layout);
        // Starts hidden; the contact-us click listener shows it and closeDropDown hides it again.
        mContactUsDropDown.setVisibility(View.GONE);
        mContactUsDropDown.setCurrentActivity("VehicleExp");
        
        //drop down button references
        mAppFuryButton = (Button) findViewById(R.id.appfury);
        mFacebook = (Button) findViewById(R.id.facebook);
        mTwitter = (Button) findViewById(R.id.twitter);
        mTellAFriend = (Button) findViewById(R.id.tell_a_friend);
        mRateTheApp = (Button) findViewById(R.id.rate_the_app);
        
		// Only constructed here; each use opens and closes it around its own queries.
		mDbHelper = new VehicleExpDbAdapter(this);

        //Method for registering listeners for the activity
        registerListeners();
        registerDropDownButtons();
        
        //registering the list item for context menu
        registerForContextMenu(getListView());
    }
    
    //Method to update data
	public void fillData() {
    	// Must run first, because it sets mFromDate and mToDate, which both queries below read.
    	dateSelectionLogic();
    	mDbHelper.open();
         
        //Cursor containing common info for list
    	 mExpenseCursor = mDbHelper.fetchDatesAndSort(mFromDate, mToDate);
        
        //cursor containing extra data for export
        mExpenseCursorExtended = mDbHelper.fetchDatesAndSortExtended(mFromDate, mToDate);

        // Both cursors are handed to the activity to manage, which closes them when it is destroyed.
        startManagingCursor(mExpenseCursor);
        startManagingCursor(mExpenseCursorExtended);

        // Column names are paired by position with the row view ids in the to array, so both
        // arrays must keep the same order and length.
        String[] from = new String[] {"date", "time", 
        		"description", "miles", "amount"};
        int[] to = new int[] {R.id.date, R.id.time, R.id.description, R.id.miles, R.id.amount};
        
        SimpleCursorAdapter expenses = 
	           new SimpleCursorAdapter(this, R.layout.vehicle_exp_row, mExpenseCursor, from, to);
        
        setListAdapter(expenses);
        mDbHelper.close();
        // Runs after the adapter is set. It walks mExpenseCursor to total it, which also fills the
        // values the export writes later.
        dashBoardStats();       
    }

	//Method for exporting database to .csv file
	private void exportDbtoCsv() {
		
		// With no rows in range, moveToFirst fails and reading the first row throws inside the
		// try. The catch then shows the failure toast and no email is sent.
		mExpenseCursorExtended.moveToFirst();
		
		// Try-with-resources closes and flushes the writer before emailCsv attaches the file; ','
		// is the field separator.
		try (CSVWriter writer = new CSVWriter(new FileWriter(Environment.getExternalStorageDirectory()+"/Download/Android/data/com.lanvoro.myconsultant/databases/myConsultant_Vehicle_expenses.csv"),',')) {
          String[] header = {"date", "time", "description", "start_mile", "end_mile", "miles", "amount"};
          
          writer.writeNext(header);
          
          // The first row is read outside the loop because the cursor was placed there by
          // moveToFirst; the loop then advances with moveToNext until it returns false.
          String[] firstRow = {mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("date")),
        		  mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("time")),
        		  mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("description")), 
        		  mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("start_mile")), 
        		  mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("end_mile")), 
        		  mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("miles")), 
        		  mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("amount"))
        		  };
          writer.writeNext(firstRow);
          
          while(mExpenseCursorExtended.moveToNext()){
        	  String[] row = {mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("date")),
            		  mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("time")),
            		  mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("description")), 
            		  mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("start_mile")), 
            		  mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("end_mile")), 
            		  mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("miles")), 
            		  mExpenseCursorExtended.getString(mExpenseCursorExtended.getColumnIndexOrThrow("amount"))
            		  };
              writer.writeNext(row);
          }
          
          // Splitting on # gives seven "-" strings, one per header column, so the separator line
          // spans the same seven fields.
          String[] separator = "-#-#-#-#-#-#-".split("#");
          writer.writeNext(separator);
          
          // Seven fields, with the totals under the miles and amount columns. Example: totals of
          // 1234.5 miles and 56 amount are written as 1,234.50 and 56.00 in a locale that groups
          // with commas, since String.format uses the default locale.
          String[] totals = {"Totals", " ", " ", " ", " ",
        		  String.format("%,.2f", mTotalMile),
        		  String.format("%,.2f", mTotalFee)
        		  };
          writer.writeNext(totals);
	}
	catch(Exception e) {
		 // Covers file creation, writing and cursor reads alike; the error is logged with its
		 // stack trace and the user sees a toast.
		 Log.e("error", "error in csv", e);
		 Toast.makeText(this, "The expenses could not be exported", Toast.LENGTH_LONG).show();
		 return;
	 }
		 // The email is started only when writing succeeded. It attaches the file at the same path
		 // written above, so both paths must change together.
		 emailCsv();
	}

	//Method to create email and provide database as an attachment
	private void emailCsv() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        
		emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "myConsultant Vehicle Expenses");
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory()+"/Download/Android/data/com.lanvoro.myconsultant/databases/myConsultant_Vehicle_expenses.csv"));
        
        startActivity(Intent.createChooser(emailIntent, "Export Expenses"));
	}
	
	/**
	 * Touch listeners swap in the pressed-state background. Click listeners log an analytics
	 * event, except Tell a Friend, and then open a link or an email intent.
	 */
	private void registerDropDownButtons() {
    		
    	//Contact us button listeners
		mAppFuryButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mAppFuryButton.setBackgroundResource(R.drawable.contact_us_button_selector);
				// Returning false leaves the touch unconsumed, so the click listener set below
				// still fires.
				return false;
			}
			
		});
		
		mFacebook.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mFacebook.setBackgroundResource(R.drawable.contact_us_button_selector);
				return false;
			}
			
		});
		
		mTwitter.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTwitter.setBackgroundResource(R.drawable.contact_us_button_selector);
				return false;
			}
			
		});
		
		mTellAFriend.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTellAFriend.setBackgroundResource(R.drawable.contact_us_button_selector);
				return false;
			}
			
		});
		
		mRateTheApp.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mRateTheApp.setBackgroundResource(R.drawable.contact_us_button_selector);
				return false;
			}
			
		});
		mAppFuryButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			FlurryAgent.onEvent("Contact Us - Appfury");
			Uri uri = Uri.parse("http://www.developer.example");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browserIntent);		
			}
    	});
		
		mFacebook.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			FlurryAgent.onEvent("Contact Us - Facebook");
			Uri uri = Uri.parse("http://www.facebook.com/ExampleApp");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browserIntent);
			}
    	});
		
		mTwitter.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			FlurryAgent.onEvent("Contact Us - Twitter");
			Uri uri = Uri.parse("http://twitter.com/#!/ExampleApp");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browserIntent);
			}
    	});
		
		mTellAFriend.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			// Prefills subject and body only. No recipient is set, so the user chooses one in the
			// mail app.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        
			emailIntent.setType("plain/text");
	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "myConsultant");
	        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Check out this great app I've been using on my Android called myConsultant that makes checking out a breeze!  It also allows me to easily log my vehicle mileage and expenses.  You should give it a try... Search for myConsultant in the Android Market or on iPhone!");
	        
	        startActivity(Intent.createChooser(emailIntent, "Email to Friend"));
			}
    	});
		
		mRateTheApp.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			FlurryAgent.onEvent("Contact Us - Rate The App");
			// The market: scheme opens the store listing for this package rather than a web page.
			Uri uri = Uri.parse("market://details?id=com.lanvoro.myconsultant");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browserIntent);
			}
    	});
	}
	
    //This is to close the drop down without selecting a feature
	public void closeDropDown() {
		// Reverses what the contact-us click listener does: hides the dim layer with its out
		// animation, hides the drop-down and clears its image.
		mSmokeOutBg.setVisibility(View.GONE);
	    mSmokeOutBg.startAnimation(mSmokeOutAnimOut);
	    mContactUsDropDown.setVisibility(View.GONE);
	    mContactUsDropDown.clearImage();
	}

	//Method for registering listeners for the activity
	private void registerListeners() {
		
		mContactUsButton.setOnClickListener(new OnClickListener() {

		 public void onClick(View v) {
		    // The drop-down image is decoded again on each open and released by clearImage in
		    // closeDropDown.
		    mContactUsDropDown.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.contact_us_drop_down));
		    mContactUsDropDown.setPosition(0, 0);
		    mSmokeOutBg.setVisibility(View.VISIBLE);
		    mSmokeOutBg.startAnimation(mSmokeOutAnim);
		    mContactUsDropDown.setVisibility(View.VISIBLE);
		    mContactUsDropDown.startAnimation(mDropDownAnim);
		    FlurryAgent.onEvent("Contact Us Selected");
		 }
		
		});
		
		//this is to prevent the user from being able to touch anything behind the drop down
		mSmokeOutBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
			
		});
		
		mEnterNewExpense.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEnterNewExpense.setImageResource(R.drawable.new_entry_selector);
				// Returning false lets the click listener below still receive the tap.
				return false;
			}
			
		});
		
		mEnterNewExpense.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				createExpense();
			}
    	});
		
		mDateSelector.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The result is not read here. onActivityResult calls fillData, which rereads the
				// saved range from preferences.
				Intent i = new Intent(VehicleExpense.this, DateSelector.class);
				startActivityForResult(i, ACTIVITY_DATE_SELECT);
			}
    	
    });
   }

	public void onResume() {
		super.onResume();
		
		//in-app billing stuff
		mPurchaseDb = new PurchaseDatabase(this);
		getOwnedItems();
    	fillData();
    	mPurchaseDb.close();
		// Ads are only stopped, never restarted here, since mNoAdsOwned cannot return to false.
		if(mNoAdsOwned) {
			mAdView.stopLoading();
			mBottomBuffer.setVisibility(View.GONE);
		}
    	// Applies the saved background choice after the data is loaded.
    	savedPreferences();
    }

	//Methods for Flurry Agent
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	public void onStop() {
		super.onStop();
		
		//backup database and close
		mDbHelper.backupDb();
		mPurchaseDb.close();
		FlurryAgent.onEndSession(this);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vehicle_exp_options_menu, menu);
        return true;
    }
	
	/**
	 * Returns true for handled items so handling stops there; any other item goes to the
	 * superclass.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch(item.getItemId()) {
        case R.id.irs_website:
        	FlurryAgent.onEvent("Menu - Tax Laws Selected");
        	Uri uri = Uri.parse("http://www.irs.gov/taxtopics/tc510.html");
        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(browserIntent);
            return true;
        case R.id.export_db:
        	exportDbtoCsv();
        	return true;
        case R.id.options:
        	// 6 is the dialog id matched in onCreateDialog. The platform builds the dialog once
        	// and reuses it on later showDialog calls.
        	showDialog(6);
        	return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }
	
    protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		
		Dialog dialog = null;

		// Any id other than 6 returns null, which the platform treats as no dialog.
		switch(id) {
		case 6:
		    dialog = new BackgroundOptionsDialog(VehicleExpense.this, vehicleExpBackground);
		    dialog.setTitle("Choose Background:");
		    break;
	}
	
	return dialog;
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, DELETE_ID, 0, R.string.menu_delete);
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case DELETE_ID:
				// info.id is the row id the cursor adapter took from the _id column, so it names
				// the database row, not the list position.
				AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
				mDbHelper.open();
	            mDbHelper.deleteExpense(info.id);
	            mDbHelper.close();
				// Requeries and recomputes the totals, so the deleted row and its amounts
				// disappear.
				fillData();
				return true;
		}
		
		return super.onContextItemSelected(item);
	}
	
	private void createExpense() {
        Intent i = new Intent(this, VehicleExpEdit.class);
        // The true flag marks a new entry; onListItemClick sends false together with an _id for
        // edits.
        i.putExtra("addExpense", true);
        startActivityForResult(i, ACTIVITY_CREATE);
    }
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent i = new Intent(this, VehicleExpEdit.class);
        // id comes from the adapter's _id column, so it is the database row id.
        i.putExtra("_id", id);
        i.putExtra("addExpense", false);
        startActivityForResult(i, ACTIVITY_EDIT);
    }
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Refreshes for every request code and result code, including a cancelled edit or date
        // selection.
        fillData();
    }
	
	private void savedPreferences() {
		//calling shared preferences class to get saved background selection
		SharedMethods sharedMethods = new SharedMethods(this, vehicleExpBackground);
		sharedMethods.backgroundSelection();
	}
	
	private void dashBoardStats() {
		
		mExpenseCursor.moveToFirst();
		// Totals are reset before summing, so repeated calls do not add up. An empty cursor is
		// already after the last row, which leaves both totals at 0.00.
		mTotalMile = 0;
		mTotalFee = 0;
		
		while(!mExpenseCursor.isAfterLast()) {
			// Reads columns 5 and 6 by position, so this depends on the column order of the
			// fetchDatesAndSort result. Each value must parse as a float. Example: rows with miles
			// 12.5 and 30 give a total of 42.5, shown as 42.50.
			float totalMilesTemp = Float.parseFloat(mExpenseCursor.getString(5));
			mTotalMile = mTotalMile + totalMilesTemp;
			
			float totalFeesTemp = Float.parseFloat(mExpenseCursor.getString(6));
			mTotalFee = mTotalFee + totalFeesTemp;
			
			mExpenseCursor.moveToNext();
		}
		
		//set total text fields
		 mTotalMiles.setText(String.format("%,.2f", mTotalMile));
		 mTotalFees.setText(String.format("%,.2f", mTotalFee));
	}
	
	/**
	 * Turns the saved range choice into millisecond bounds and a label for the date button. A
	 * value other than the four constants leaves the bounds and the label as they were.
	 */
	private void dateSelectionLogic() {
		//first, check what dates are saved in shared preferences
    	mPermSave = getSharedPreferences("myConsultant", MODE_PRIVATE);
    	mDateSelection = mPermSave.getInt("dateRange", 0);
    	
    	if(mDateSelection == YEAR_TO_DATE) {
    		mDateSelector.setText(R.string.year_to_date);
    	
    	//find beginning of year
    	Calendar date = Calendar.getInstance(Locale.getDefault());
    	int year = date.get(Calendar.YEAR);
    	
    	// Example: on March 5 this yields January 1 of the same year at 00:00:00, and the range
    	// ends now. Milliseconds are not reset, so the start keeps the current millisecond part.
    	date.set(Calendar.YEAR, year);
    	date.set(Calendar.MONTH, 0);
    	date.set(Calendar.DAY_OF_MONTH, 1);    	
    	date.set(Calendar.HOUR_OF_DAY, 0);
    	date.set(Calendar.MINUTE, 0);
    	date.set(Calendar.SECOND, 0);
    	
    	mFromDate = date.getTimeInMillis();
    	mToDate = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
    	}
    	
    	else if (mDateSelection == LAST_YEAR) {
    		mDateSelector.setText(R.string.last_year_button);
    		
    		//find the beginning of last year
    		Calendar date = Calendar.getInstance(Locale.getDefault());
    		int year = date.get(Calendar.YEAR);
    		
    		// Moves back one year to January 1 at 00:00:00. The same Calendar is then set to
    		// December 31 at 23:59:59 of that year to give the end.
    		date.set(Calendar.YEAR, year-1);
    		date.set(Calendar.MONTH, 0);
    		date.set(Calendar.DAY_OF_MONTH, 1);    	
        	date.set(Calendar.HOUR_OF_DAY, 0);
        	date.set(Calendar.MINUTE, 0);
        	date.set(Calendar.SECOND, 0);
        	
        	mFromDate = date.getTimeInMillis();
        	
        	//find end of last year
        	date.set(Calendar.MONTH, 11);
        	date.set(Calendar.DAY_OF_MONTH, 31);
        	date.set(Calendar.HOUR_OF_DAY, 23);
        	date.set(Calendar.MINUTE, 59);
        	date.set(Calendar.SECOND, 59);
        	
        	mToDate = date.getTimeInMillis();
    	}

    	else if(mDateSelection == ALL_YEARS) {
    		mDateSelector.setText(R.string.all_expenses_button);
    		// Zero is the start of the epoch, so every entry dated after it and up to now falls in
    		// range.
    		mFromDate = 0;
    		mToDate = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
    	}
    	
    	else if(mDateSelection == CUSTOM_DATES) {
    		// A missing key gives 0, which is the start of the epoch.
    		mFromDate = mPermSave.getLong("startDate", 0);
        	mToDate = mPermSave.getLong("endDate", 0);
        	
        	//set the button text to the selected dates
    		mDateSelector.setText(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(mFromDate)
    				+ "  -  " +
    				DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(mToDate));
    	}
    	
	}
	
	/**
	 * Collects purchased product ids into mOwnedItems and sets mNoAdsOwned if the ad-free item is
	 * among them.
	 */
	private void getOwnedItems() {
		boolean exceptionThrown = false;
		try {
			mCursor = mPurchaseDb.queryAllPurchasedItems();
		    int columnIndex = mCursor.getColumnIndexOrThrow("_id");
			while (mCursor.moveToNext()) {
				String productId = mCursor.getString(columnIndex);
		        mOwnedItems.add(productId);
			}
		} catch (Exception e) {
			// The failure is swallowed. The cursor is then not closed here, and ids read before
			// the failure stay in the list.
			exceptionThrown = true;
		} finally {
			if (!exceptionThrown)
				mCursor.close();
		}
		
		// mOwnedItems is not cleared between calls, so ids from earlier resumes remain; duplicates
		// do not change the result.
		for(int i = 0; i < mOwnedItems.size(); i++) {
			if(mOwnedItems.get(i).equals("no_ads_001")) {
				mNoAdsOwned = true;
			}
		}
	}
	
}
