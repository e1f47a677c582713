/*
 * Runs an Android checkout calculator screen that turns a product subtotal, percentage and flat
 * shipping, extra shipping, tax, a discount and a commission rate into a grand total. Every input
 * is a TextView that opens a dialog chosen by a numeric id, and after input changes
 * mathCalculations re-parses all fields and rewrites every derived total. Field values persist in
 * the "myConsultant" preferences: onPause writes them, and onResume restores them before
 * recomputing. Purchases read from PurchaseDatabase decide whether the discount calculator opens
 * freely or under a use-counted trial, and whether ad loading is stopped. A menu and a contact
 * drop-down open browser, email, store and Square intents.
 */
package com.lanvoro.myconsultant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;
import com.squareup.android.Bill;
import com.squareup.android.Currency;
import com.squareup.android.LineItem;
import com.squareup.android.Square;

import java.util.ArrayList;
import java.util.Locale;

public class QuickCalc extends Activity 
{
	TextView mClearButton, productSubtotal, shippingPercent, shippingCost, shippingDollar, shippingCost2,
	subtotal, addShipping,
	taxPercent, taxCost, subtotal2,
	discountAmount, grandTotal,
	commissionPercent, commissionAmount,
	mContactUsButton;
	Button mFacebook, mTwitter, mTellAFriend, mRateTheApp, mAppFuryButton;
	RelativeLayout quickCalcBackground, commissionRow, mSmokeOutBg, mAttachContactUs;
	Animation mDropDownAnim, mSmokeOutAnim, mSmokeOutAnimOut;
	CheckBox toggleShippingTax;
	/**
	 * Mode flags kept as strings and persisted as such; mathCalculations compares
	 * applyTaxShippingToggle against "beforeDiscount" and "afterDiscount", and toggleCommission is
	 * compared against "show" and "hide".
	 */
	String toggleShippingState, applyTaxShippingToggle, backgroundSelect, toggleCommission;
	ContactUsDropDown mContactUsDropDown;
	LayoutInflater mInflater;
	EditText basicDialogEntry;
	SharedPreferences mPermSave;
	Square square;
	PurchaseDatabase mPurchaseDb;
	Cursor mCursor;
	/**
	 * Product ids read from the purchase table; getOwnedItems appends to it and scans it for the
	 * two known ids.
	 */
	ArrayList<String> mOwnedItems = new ArrayList<String>();
	/**
	 * Set to true by getOwnedItems when the matching product id is found, and never set back to
	 * false in this class.
	 */
	boolean mDiscountCalcOwned = false, mNoAdsOwned = false;
	/**
	 * mDiscountCalcTrial holds the stored use count; mTimeTrial is the number of trial uses
	 * allowed before the billing screen opens instead.
	 */
	int mDiscountCalcTrial, mTimeTrial = 10;
	/**
	 * Handed to DiscountCalcDialog as an intent extra and emptied by the Clear button.
	 */
	public ArrayList<String> lineItemAmounts = new ArrayList<String>();
	TextView activeTextView;
	AdView mAdView;
	
	/**
	 * Both values are 1 and are passed as extra arguments to CustomCalcDialog.
	 */
	static final int 
	QUICK_CALC_TRIGGER = 1,
	TRACK_LINE_ITEMS = 1;
	
@Override
    public void onCreate(Bundle savedInstanceState)
    {	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_calc);
        
        mClearButton = (TextView)findViewById(R.id.clear_button);
        productSubtotal = (TextView)findViewById(R.id.product_subtotal);
        shippingPercent = (TextView)findViewById(R.id.shipping_percent);
        shippingCost = (TextView)findViewById(R.id.shipping_cost);
        shippingDollar = (TextView)findViewById(R.id.shipping_dollar);
        shippingCost2 = (TextView)findViewById(R.id.shipping_cost_2);
        addShipping = (TextView)findViewById(R.id.add_shipping);
        subtotal = (TextView)findViewById(R.id.subtotal); 
        subtotal2 = (TextView)findViewById(R.id.subtotal2);
        toggleShippingTax = (CheckBox)findViewById(R.id.toggle_shipping_tax);
        taxPercent = (TextView)findViewById(R.id.tax_percent);
        taxCost = (TextView)findViewById(R.id.tax_cost);
        discountAmount = (TextView)findViewById(R.id.discount_amount);
        grandTotal = (TextView)findViewById(R.id.grand_total);
        commissionPercent = (TextView)findViewById(R.id.commission_percent);
        commissionAmount = (TextView)findViewById(R.id.commission_amount);
        commissionRow = (RelativeLayout)findViewById(R.id.commission_row);
        quickCalcBackground = (RelativeLayout)findViewById(R.id.quick_calc_background);
        mAdView = (AdView) findViewById(R.id.adView);
        mContactUsButton = (TextView)findViewById(R.id.contact_us_button);
        mSmokeOutBg = (RelativeLayout)findViewById(R.id.smoke_out_background);
        mAttachContactUs = (RelativeLayout)findViewById(R.id.attach_contact_us);
        mDropDownAnim = AnimationUtils.loadAnimation(this, R.anim.drop_down_anim_down);
        mSmokeOutAnim = AnimationUtils.loadAnimation(this, R.anim.smoke_out_anim);
        mSmokeOutAnimOut = AnimationUtils.loadAnimation(this, R.anim.smoke_out_anim_out);
        mInflater = getLayoutInflater();
        // The contact layout is inflated into mAttachContactUs first, so the findViewById call
        // below can find the ContactUsDropDown; it starts hidden until the contact button is
        // tapped.
        mInflater.inflate(R.layout.contact_us_layout, mAttachContactUs);
        mContactUsDropDown = (ContactUsDropDown)findViewById(R.id.contact_us_layout);
        mContactUsDropDown.setVisibility(View.GONE);
        mContactUsDropDown.setCurrentActivity("QuickCalc");
        mAppFuryButton = (Button)findViewById(R.id.appfury);
        mFacebook = (Button)findViewById(R.id.facebook);
        mTwitter = (Button)findViewById(R.id.twitter);
        mTellAFriend = (Button)findViewById(R.id.tell_a_friend);
        mRateTheApp = (Button)findViewById(R.id.rate_the_app);
        // Kept for the export menu item, which checks whether Square is installed before sending a
        // bill.
        square = new Square(this);
        
        // Starts hidden; savedPreferences in onResume sets the real visibility from the stored
        // toggleCommission value.
        commissionRow.setVisibility(View.INVISIBLE);
        
    	// Both registration methods need the views found above, so they must run after every
    	// findViewById call.
    	registerListeners();
    	registerDropDownButtons();
    }
	
	/**
	 * Wires the five contact drop-down buttons: each touch resets the button's background
	 * selector, and each click opens an external page, the mail chooser or the store listing.
	 */
	private void registerDropDownButtons()
	{
		mAppFuryButton.setOnTouchListener (new OnTouchListener (){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				mAppFuryButton.setBackgroundResource(R.drawable.contact_us_button_selector);
				// Returning false leaves the touch unconsumed, so the click listener registered
				// below still fires.
				return false;
			}});
		mFacebook.setOnTouchListener (new OnTouchListener (){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				mFacebook.setBackgroundResource(R.drawable.contact_us_button_selector);
				return false;
			}});
		mTwitter.setOnTouchListener (new OnTouchListener (){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				mTwitter.setBackgroundResource(R.drawable.contact_us_button_selector);
				return false;
			}});
		mTellAFriend.setOnTouchListener (new OnTouchListener (){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				mTellAFriend.setBackgroundResource(R.drawable.contact_us_button_selector);
				return false;
			}});
		mRateTheApp.setOnTouchListener (new OnTouchListener (){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				mRateTheApp.setBackgroundResource(R.drawable.contact_us_button_selector);
				return false;
			}});
		
		// Each link button logs an analytics event and then opens its URI with ACTION_VIEW, which
		// lets the system pick a browser or app.
		mAppFuryButton.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				FlurryAgent.onEvent("Contact Us - Appfury");
				Uri uri = Uri.parse("http://www.vendor.example");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(browserIntent);
			}});
		mFacebook.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				FlurryAgent.onEvent("Contact Us - Facebook");
				Uri uri = Uri.parse("http://www.facebook.com/ExampleProductPage");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(browserIntent);
			}});
		mTwitter.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				FlurryAgent.onEvent("Contact Us - Twitter");
				Uri uri = Uri.parse("http://twitter.com/#!/ExampleProductPage");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(browserIntent);
			}});
		mTellAFriend.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				// Builds an ACTION_SEND intent with a fixed subject and body and shows a chooser,
				// so the user picks the mail or share app.
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				 
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "myConsultant");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Check out this great app I've been using on my Android called myConsultant that makes checking out a breeze!  It also allows me to easily log my vehicle mileage and expenses.  You should give it a try... Search for myConsultant in the Android Market or on iPhone!");
		        startActivity(Intent.createChooser(emailIntent, "Email to Friend"));
			}});
		mRateTheApp.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				FlurryAgent.onEvent("Contact Us - Rate The App");
				// A market: URI opens the app's store listing in whatever store app handles that
				// scheme.
				Uri uri = Uri.parse("market://details?id=com.lanvoro.myconsultant");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(browserIntent);
			}
		});
	}
	
	/**
	 * Persists every input field and the tax-shipping checkbox so onResume can restore them; the
	 * checkbox is saved as the string "checked" or "unchecked" because savedPreferences reads it
	 * back as a string.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		if(toggleShippingTax.isChecked())
		{
			toggleShippingState = "checked";
		}
		else
		{
			 toggleShippingState = "unchecked";
		} 
		
		// commit writes synchronously, so the values are stored before the activity is paused
		// further.
		SharedPreferences mPermSave = getSharedPreferences("myConsultant", 0);
        SharedPreferences.Editor editor = mPermSave.edit();
        editor.putString("productSubtotal", productSubtotal.getText().toString());      
        editor.putString("addShipping", addShipping.getText().toString());     
        editor.putString("shippingPercent", shippingPercent.getText().toString());
        editor.putString("shippingDollar", shippingDollar.getText().toString());
        editor.putString("toggleShippingTax", toggleShippingState);
        editor.putString("taxPercent", taxPercent.getText().toString());
        editor.putString("discountAmountSaved", discountAmount.getText().toString());         
        editor.putString("commissionPercent", commissionPercent.getText().toString());         
        editor.commit();
	}
	
	/**
	 * Reloads purchase state and saved inputs, then recomputes; the order matters because
	 * mathCalculations reads applyTaxShippingToggle, which savedPreferences loads.
	 */
	@Override
	public void onResume()
	{
		super.onResume();		
		// A new database helper is opened on each resume so getOwnedItems can query purchases, and
		// it is closed again right after use.
		mPurchaseDb = new PurchaseDatabase(this);
		getOwnedItems();
		
		savedPreferences();
		mPurchaseDb.close();
		// When the no-ads product has been bought, the ad view is told to stop loading.
		if(mNoAdsOwned)
			mAdView.stopLoading();
		// Reformats the restored raw strings, for example turning the default "0" into "0.00", and
		// fills every derived total.
		mathCalculations();
	}
	
	/**
	 * Opens an analytics session for this screen; onStop ends it.
	 */
	@Override
	public void onStart() 
	{
	    super.onStart();
	    FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		mPurchaseDb.close();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	    unbindDrawables(findViewById(R.id.contact_us_layout));
	    System.gc();
	}
    /**
     * Walks a view tree depth first, clearing each background's callback so the drawable no longer
     * refers to its view, then removes a group's children after they have been visited.
     */
    private void unbindDrawables(View view)
    {
        if (view.getBackground() != null)
        {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.quick_calc_options_menu, menu);
		return true;
	}

	/**
	 * Handles the options menu: background chooser, tax lookup page, commission row toggle and
	 * export to Square; handled items return true and unknown ids go to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		super.onMenuItemSelected(featureId, item);
		switch(item.getItemId())
		{	
		case R.id.options:
			// Dialog id 6 is the BackgroundOptionsDialog built in onCreateDialog.
			showDialog(6);
			break;			
		case R.id.lookup_tax:
			FlurryAgent.onEvent("Menu - Lookup Tax is Selected");
			Uri uri = Uri.parse("http://www.zip2tax.com/z2t_lookup.asp");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browserIntent);
			break;
		case R.id.toggle_commission:
			SharedPreferences mPermSave = getSharedPreferences("myConsultant", 0);
            SharedPreferences.Editor editor = mPermSave.edit();
            // Flips between "show" and "hide"; if the stored value is neither, the row and the
            // flag are left unchanged but the value is still written back.
            if(toggleCommission.equals("show"))
            {
            	commissionRow.setVisibility(View.INVISIBLE);
    			toggleCommission = "hide";
            }
            else if (toggleCommission.equals("hide"))
            {
            	commissionRow.setVisibility(View.VISIBLE);
    			toggleCommission = "show";
            }
            // The new state is saved at once, so the next savedPreferences call in onResume
            // restores the same row visibility.
            editor.putString("toggleCommission", toggleCommission);
            editor.commit();
            FlurryAgent.onEvent("Menu - Toggle Commission Selected");
			break;
		case R.id.export_to_squareup:	           	
	        // When the Square app is not available, an installation request is shown instead of a
	        // bill.
	        if (square.installationStatus() != Square.InstallationStatus.AVAILABLE)
	        {
	        	FlurryAgent.onEvent("Menu - Square Selected, but not installed");
	            square.requestInstallation();
	        }
	        else
	        {
	        	FlurryAgent.onEvent("Menu - Square Selected, is installed");
	        	// Turns the displayed total into whole cents: "$1,234.50" loses "$" and "," to
	        	// become "1234.50", then the decimal point to become "123450". This works because
	        	// mathCalculations always writes exactly two decimals.
	        	String removeCommas = grandTotal.getText().toString().replace("$","").replace(",", "");
		    	String removeDecimal = removeCommas.replace(".", "");
		    	// The cents value becomes the single line item's USD price, with an empty
		    	// description.
		    	int numGrandTotal = Integer.parseInt(removeDecimal);
	            // Set the price and description for a line item in the bill, and include it
	            // to create a new Bill object.
	            LineItem advice = new LineItem.Builder()
	                .price(numGrandTotal, Currency.USD)
	                .description("")
	                .build();
	            square.squareUp(Bill.containing(advice));
	        }
			break;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}
	
	/**
	 * Builds a dialog the first time showDialog is called with an id; Android then reuses the same
	 * dialog for later calls with that id. Ids 1, 2, 3, 5 and 7 edit one field each, 4 edits the
	 * product subtotal with line-item tracking, 6 picks the background and 8 starts the discount
	 * trial.
	 */
	@Override
    protected Dialog onCreateDialog(int id)
	{
        super.onCreateDialog(id);
        
        Dialog dialog = null;
        switch (id)
        {   	
        case 1:
        	dialog = new CustomCalcDialog(this, shippingPercent, QUICK_CALC_TRIGGER);
        	dialog.setTitle("Enter Shipping %");
        	break;
        case 2:
        	dialog = new CustomCalcDialog(this, taxPercent, QUICK_CALC_TRIGGER);
        	dialog.setTitle("Enter Tax Rate");
        	break;
        case 3:
        	dialog = new CustomCalcDialog(this, commissionPercent, QUICK_CALC_TRIGGER);
        	dialog.setTitle("Enter Commission %");
        	break;
        case 4:
        	// Only the product subtotal dialog gets the extra TRACK_LINE_ITEMS argument.
        	dialog = new CustomCalcDialog(this, productSubtotal, QUICK_CALC_TRIGGER, TRACK_LINE_ITEMS);
        	dialog.setTitle("Calculate Subtotal");
       		break;
        case 5:
          	dialog = new CustomCalcDialog(this, addShipping, QUICK_CALC_TRIGGER);
        	dialog.setTitle("Additional Shipping");
          	break;
        case 6:
        	dialog = new BackgroundOptionsDialog(this, quickCalcBackground);
        	dialog.setTitle("Choose Background:");
        	break;
        case 7:
        	dialog = new CustomCalcDialog(this, shippingDollar, QUICK_CALC_TRIGGER);
        	dialog.setTitle("Enter Shipping $");
        	break;
        case 8:
        	// The trial dialog gets the key "discountCalcTrial", which is not the key
        	// getTrialCount and setTrialCount use.
        	dialog = new TrialPeriodDialog(this, "discountCalcTrial");
        	dialog.setTitle(R.string.discount_calculator_trial);
        	break;
        }
        // An id not listed above returns null.
        return dialog;
    }
	
	/**
	 * Hides the dim overlay and the drop-down and clears the drop-down's image, undoing what the
	 * contact button's click listener set up.
	 */
	public void closeDropDown()
	{	
		mSmokeOutBg.setVisibility(View.GONE);
		mSmokeOutBg.startAnimation(mSmokeOutAnimOut);
		mContactUsDropDown.setVisibility(View.GONE);
		mContactUsDropDown.clearImage();
	}
	
	/**
	 * Wires the input fields to their dialogs by id, and wires the Clear button, the contact
	 * button, the overlay, the tax-shipping checkbox and the discount field.
	 */
	private void registerListeners()
	{
		mClearButton.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				// Clear resets only the product subtotal, extra shipping and discount; shipping
				// percent, shipping dollar, tax and commission keep their values.
				productSubtotal.setText("0.00");
				addShipping.setText("0.00");
				discountAmount.setText("0.00");
				// Removing the list from itself empties it, so the discount calculator later
				// receives no line items.
				lineItemAmounts.removeAll(lineItemAmounts);
				mathCalculations();
				FlurryAgent.onEvent("Clear Selected");
	        }
		});
		
		mContactUsButton.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				// The drop-down image is decoded when the drop-down opens and released by
				// closeDropDown, so the bitmap is held only while the drop-down is visible.
				mContactUsDropDown.setImage(BitmapFactory.decodeResource(QuickCalc.this.getResources(), R.drawable.contact_us_drop_down));
				mContactUsDropDown.setPosition(0,0);
				mSmokeOutBg.setVisibility(View.VISIBLE);
				mSmokeOutBg.startAnimation(mSmokeOutAnim);
				mContactUsDropDown.setVisibility(View.VISIBLE);
				mContactUsDropDown.startAnimation(mDropDownAnim);
				FlurryAgent.onEvent("Contact Us Selected");
	        }
		});
		
		// Registering a listener makes the overlay clickable, so taps on it are consumed and do
		// not reach the fields beneath while the drop-down is open.
		mSmokeOutBg.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				//Dont do nothing.
	        }
		});
		
		productSubtotal.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				showDialog(4);
	        }
		});

		addShipping.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				showDialog(5);
	        }
		});
	
		shippingPercent.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				showDialog(1);
			}
		});
		
		shippingDollar.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				showDialog(7);
			}
		});

		// Toggling whether shipping is taxed changes only the tax base, so a recompute is all that
		// is needed.
		toggleShippingTax.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				mathCalculations();
	        }
		});
		
		taxPercent.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				showDialog(2);
	        }
		});
		
		// Opens the discount calculator if it was bought; otherwise the stored use count picks the
		// trial dialog, a counted trial use or the billing screen.
		discountAmount.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				FlurryAgent.onEvent("Quick Calc - Discount Calc Selected");
				// Purchases and the trial count are re-read on every tap, so a purchase made in
				// the billing screen takes effect without a restart.
				getOwnedItems();
				getTrialCount();		
        		if (mDiscountCalcOwned)
        		{
        			Intent i = new Intent(QuickCalc.this, DiscountCalcDialog.class);
        	        i.putExtra("lineItemAmounts", lineItemAmounts);
        	        startActivityForResult(i, 0);
        		}	
        		else 
        		{
        			// With mTimeTrial at 10, counts 0 through 10 stay in the trial branch, and 11
        			// or more open InAppBillingActivity.
        			if(mDiscountCalcTrial <= mTimeTrial)
                	{
                		// A count of 0 shows the trial dialog (id 8) instead of opening the
                		// calculator, and the count is not changed here.
                		if(mDiscountCalcTrial == 0)
                		{
                			showDialog(8);
                		}
                		else
                		{
                			Intent i = new Intent(QuickCalc.this, DiscountCalcDialog.class);
                			i.putExtra("lineItemAmounts", lineItemAmounts);
                			// For example, a stored count of 3 shows "7 uses left", and
                			// setTrialCount then stores 4.
                			int trialsRemaining = mTimeTrial - mDiscountCalcTrial;
        	        		Toast.makeText(QuickCalc.this, "You have " + trialsRemaining + " uses left", 
        	        				Toast.LENGTH_LONG).show();
        	        		startActivityForResult(i, 0);
                			setTrialCount();
                		}
                	}
                	else
                	{
                		Intent i = new Intent(QuickCalc.this, InAppBillingActivity.class);
                		startActivity(i);
                	}
        		}
	        }
		});
		
		commissionPercent.setOnClickListener (new OnClickListener (){
			@Override
			public void onClick(View arg0) 
			{
				showDialog(3);
	        }
		});
	}
	
	/**
	 * Called when DiscountCalcDialog returns; the result code and data are ignored, and the
	 * discount and tax-shipping mode are read back from preferences before recomputing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		mPermSave = getSharedPreferences("myConsultant", 0);
		// Reads the same "discountAmountSaved" key that onPause writes, so whatever is stored
		// under that key when this runs becomes the displayed discount.
		discountAmount.setText(mPermSave.getString("discountAmountSaved", "0"));
		applyTaxShippingToggle = mPermSave.getString("applyTaxShippingToggle", "beforeDiscount");
        mathCalculations();
	}
	    
	/**
	 * Restores every input field and mode flag from preferences, using "0" for missing fields,
	 * "checked" for the tax-shipping box, "beforeDiscount" for the tax-shipping mode and "show"
	 * for the commission row.
	 */
	private void savedPreferences()
	{
		mPermSave = getSharedPreferences("myConsultant", 0);
		productSubtotal.setText(mPermSave.getString("productSubtotal", "0"));
		addShipping.setText(mPermSave.getString("addShipping", "0"));
		shippingPercent.setText(mPermSave.getString("shippingPercent", "0"));
		shippingDollar.setText(mPermSave.getString("shippingDollar", "0"));
		// The checkbox state is stored as a string, so it is compared against "checked"; any other
		// value leaves the box unchecked.
		toggleShippingState = mPermSave.getString("toggleShippingTax", "checked");
		taxPercent.setText(mPermSave.getString("taxPercent", "0"));
		discountAmount.setText(mPermSave.getString("discountAmountSaved", "0"));
		applyTaxShippingToggle = mPermSave.getString("applyTaxShippingToggle", "beforeDiscount");
		commissionPercent.setText(mPermSave.getString("commissionPercent", "0"));
		toggleCommission = mPermSave.getString("toggleCommission", "show");
		
		if (toggleShippingState.equals("checked"))
		{
			toggleShippingTax.setChecked(true);
		}
		else
		{
			toggleShippingTax.setChecked(false);
		}
		
		// A value other than "show" or "hide" leaves the row as it was.
		if (toggleCommission.equals("show"))
		{
			commissionRow.setVisibility(View.VISIBLE);
		}
		else if (toggleCommission.equals("hide"))
		{
			commissionRow.setVisibility(View.INVISIBLE);
		}
		
		// Background selection is delegated to SharedMethods, which is given the root layout to
		// change.
		SharedMethods sharedMethods = new SharedMethods(this,quickCalcBackground);
		sharedMethods.backgroundSelection();
	}
	
	/**
	 * Parses every input field into a float, writes each field back in a fixed format, then
	 * derives shipping, subtotal, tax, second subtotal, grand total and commission. Each parse
	 * sits in its own try, so an unparseable field counts as 0 and keeps its text. Example with
	 * product 100, shipping 10%, shipping $5, extra 2, tax 8%, discount 20, "beforeDiscount" and
	 * shipping taxed: shipping 10.00, subtotal 117.00, tax 9.36, second subtotal 126.36, grand
	 * total 106.36.
	 */
	public void mathCalculations()
	{
		//Defaulting all values to zero.
    	float 
    	numProductSubtotal = 0,
    	numShippingPercent = 0,
    	numShippingDollar = 0,
    	numAddShipping = 0, 
    	numTaxPercent = 0,
    	numDiscountAmount = 0,
    	numCommissionPercent = 0,
    	numShippingPerTotal = 0,
    	numTaxPerTotal = 0;
    	     
		//Get values of Product Subtotal, Shipping %, and Tax % and put to a float if possible.
		try
        {
			// Grouping commas written by the "%,.2f" format are removed before parsing, since
			// parseFloat rejects "1,234.50"; the value is then shown again as "1,234.50".
			productSubtotal.setText(productSubtotal.getText().toString().replace(",",""));
        	numProductSubtotal = Float.parseFloat(productSubtotal.getText().toString());
        	productSubtotal.setText(String.format(Locale.US, "%,.2f", numProductSubtotal));
        }
        catch (Exception e) {}
		
        try
        {
        	// The percent fields are parsed without removing commas, and shipping and tax percents
        	// are shown with three decimals, so 7.25 becomes "7.250".
        	numShippingPercent = Float.parseFloat(shippingPercent.getText().toString());
        	shippingPercent.setText(String.format(Locale.US, "%,.3f", numShippingPercent));
        }
        catch (Exception e) {}
        
        try
        {
        	shippingDollar.setText(shippingDollar.getText().toString().replace(",",""));
        	numShippingDollar = Float.parseFloat(shippingDollar.getText().toString());
        	shippingDollar.setText(String.format(Locale.US, "%,.2f", numShippingDollar));
        }
        catch (Exception e) {}
        
        try
        {
			addShipping.setText(addShipping.getText().toString().replace(",",""));
        	numAddShipping = Float.parseFloat(addShipping.getText().toString());
        	addShipping.setText(String.format(Locale.US, "%,.2f", numAddShipping));
        }
        catch (Exception e) {}
        
        try
        {
        	numTaxPercent = Float.parseFloat(taxPercent.getText().toString());
        	taxPercent.setText(String.format(Locale.US, "%,.3f", numTaxPercent));
        }
        catch (Exception e) {}   
        
        try
        {
			discountAmount.setText(discountAmount.getText().toString().replace(",",""));
			numDiscountAmount = Float.parseFloat(discountAmount.getText().toString());
        	discountAmount.setText(String.format(Locale.US, "%,.2f", numDiscountAmount));
        }
        catch (Exception e) {}   
        
        try
        {
        	numCommissionPercent = Float.parseFloat(commissionPercent.getText().toString());
        	commissionPercent.setText(String.format(Locale.US, "%,.2f", numCommissionPercent));
        }
        catch (Exception e) {} 
                
        //Shipping Percent - Figures out whether to apply it before or after the discount.
        try
        {
    	    // If applyTaxShippingToggle is neither mode, or null, shipping percent stays 0 and
    	    // shippingCost keeps its previous text.
    	    if (applyTaxShippingToggle.equals("beforeDiscount"))
        	{
        		// Formatting with Locale.US and parsing back rounds to cents while keeping the
        		// float parseable: 10% of 33.33 is 3.333, which is stored as 3.33.
        		numShippingPerTotal = Float.parseFloat(String.format(Locale.US, "%.2f", ((numShippingPercent / 100) * numProductSubtotal)));
            	shippingCost.setText(String.format("$%,.2f", numShippingPerTotal));
        	}
        	else if (applyTaxShippingToggle.equals("afterDiscount"))
        	{
        		// After the discount, shipping is charged on the reduced product amount: with
        		// product 100, discount 20 and 10%, shipping is 8.00 instead of 10.00.
        		numShippingPerTotal = Float.parseFloat(String.format(Locale.US, "%.2f", ((numProductSubtotal - numDiscountAmount) * (numShippingPercent / 100))));
            	shippingCost.setText(String.format("$%,.2f", numShippingPerTotal));
        	}
        }
        catch (Exception e) {}
        
        //Shipping Dollar
        try
        {
        	shippingCost2.setText(String.format("$%,.2f", numShippingDollar));
        }
        catch (Exception e) {}
        
        //Subtotal
        float numSubtotal1 = numProductSubtotal + numShippingPerTotal + numShippingDollar + numAddShipping;
        // The first subtotal adds product, percent shipping, flat shipping and extra shipping, but
        // not tax or the discount.
        try
        {
        	subtotal.setText(String.format("$%,.2f", numSubtotal1));
        }
        catch (Exception e) {}
        
        //Tax Percent - Will toggle whether to tax shipping or not.
        try
        {
        	// When shipping is taxed, the whole first subtotal is the tax base; with the example
        	// figures and "afterDiscount" the base is 115 - 20 and the tax is 7.60.
        	if(toggleShippingTax.isChecked())
        	{
        		//Shipping Checked, use Subtotal.
        		if (applyTaxShippingToggle.equals("beforeDiscount"))
            	{
            		numTaxPerTotal = Float.parseFloat(String.format(Locale.US, "%.2f", ((numTaxPercent / 100) * numSubtotal1)));
                	taxCost.setText(String.format("$%,.2f", numTaxPerTotal));
            	}
            	else if (applyTaxShippingToggle.equals("afterDiscount"))
            	{
            		numTaxPerTotal = Float.parseFloat(String.format(Locale.US, "%.2f", ((numSubtotal1 - numDiscountAmount) * (numTaxPercent / 100))));
                	taxCost.setText(String.format("$%,.2f", numTaxPerTotal));
            	}
        	}
        	else
        	{
        		//Shipping UnChecked, use Product Subtotal.
        		if (applyTaxShippingToggle.equals("beforeDiscount"))
            	{
            		// Subtracting all three shipping amounts from the first subtotal leaves the
            		// product subtotal alone, so with product 100 at 8% the tax is 8.00.
            		numTaxPerTotal = Float.parseFloat(String.format(Locale.US, "%.2f", ((numSubtotal1 - numShippingPerTotal - numShippingDollar - numAddShipping) * (numTaxPercent / 100))));
                	taxCost.setText(String.format("$%,.2f", numTaxPerTotal));
            	}
            	else if (applyTaxShippingToggle.equals("afterDiscount"))
            	{
            		// The untaxed-shipping base after the discount is the product subtotal minus
            		// the discount, for example (100 - 20) at 8% gives 6.40.
            		numTaxPerTotal = Float.parseFloat(String.format(Locale.US, "%.2f", ((numSubtotal1 - numDiscountAmount - numShippingPerTotal - numShippingDollar - numAddShipping) * (numTaxPercent / 100))));
                	taxCost.setText(String.format("$%,.2f", numTaxPerTotal));
            	}
        	}
        }
        catch (Exception e) {}
        
        //Add all values together for Subtotal.
    	float numSubtotal2 = numSubtotal1 + numTaxPerTotal;
        
        try
        {
        	subtotal2.setText(String.format("$%,.2f", numSubtotal2));
        }
        catch (Exception e) {}
        
        //Final Cost
        try
        {
        	// The discount is subtracted here in both modes; "afterDiscount" only changes the
        	// bases used for shipping and tax above.
        	grandTotal.setText(String.format("$%,.2f", (numSubtotal2 - numDiscountAmount)));
        }
        catch (Exception e) {}
        
        //Commission Amount = Product Subtotal * Commission %
        try
        {
        	// Commission uses the product subtotal alone, without shipping, tax or the discount:
        	// 5% of 100 gives "$5.00".
        	commissionAmount.setText(String.format("$%,.2f", ((numCommissionPercent / 100) * numProductSubtotal)));
        }
        catch (Exception e) {}   
	}
	
    /**
     * Loads the stored discount calculator use count, using 0 when nothing is stored.
     */
    private void getTrialCount()
    {
		//Load up the sharedPreferences
		mPermSave = getSharedPreferences("myConsultant", 0);
		// The same key is written by setTrialCount, so the two methods must keep using it
		// together.
		mDiscountCalcTrial = mPermSave.getInt("discountCalcTrial_v1.6", 0);
    }
    
    /**
     * Adds one to the in-memory count and writes it under the same key getTrialCount reads; it
     * relies on that count having been loaded first.
     */
    public void setTrialCount()
    {
    		mPermSave = getSharedPreferences("myConsultant", 0);
		SharedPreferences.Editor editor = mPermSave.edit();
			// The increment uses the field value, so calling this without a prior getTrialCount
			// would start from whatever count is already in memory.
			mDiscountCalcTrial = mDiscountCalcTrial + 1;
		editor.putInt("discountCalcTrial_v1.6", mDiscountCalcTrial);
		editor.commit();	
    }	
        
	/**
	 * Reads every purchased product id from mPurchaseDb into mOwnedItems and sets the ownership
	 * flags; the database helper must be open when this runs.
	 */
	private void getOwnedItems()
	{
		// The cursor is only closed when reading did not fail with an Exception.
		boolean failed = false;
		try
		{		
			// Ids are read from the "_id" column; getColumnIndexOrThrow throws if it is absent,
			// and that throw is caught below, leaving the list unchanged.
			mCursor = mPurchaseDb.queryAllPurchasedItems();
			int productIdCol = mCursor.getColumnIndexOrThrow("_id");
			while (mCursor.moveToNext())
			{
				String productId = mCursor.getString(productIdCol);

				mOwnedItems.add(productId);
			}
		}
		catch(Exception e)
		{
			failed = true;
		}
		finally
		{
			if (!failed)
				mCursor.close();
		}
		// Scans the full list, so a matching id anywhere in it sets the flag, and entries added by
		// earlier calls are checked again.
		for(int i=0; i < mOwnedItems.size(); i++)
		{
			if(mOwnedItems.get(i).equals("discount_calc_001"))
				mDiscountCalcOwned = true;
			if(mOwnedItems.get(i).equals("no_ads_001"))
				mNoAdsOwned = true;
		}
	}
}
