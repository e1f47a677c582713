/*
 * Lets the user pick one of four expense date ranges, writing each choice at once as an int under
 * dateRange in the myConsultant preferences. The four radio buttons are kept exclusive by hand in
 * their click listeners. The custom range choice also opens a dialog that stores start and end
 * dates. The set button only closes the activity, since each choice was already committed.
 */
package com.lanvoro.myconsultant;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

public class DateSelector extends Activity {
	
	RadioButton mYearToDate, mLastYear, mAllExpense, mCustomDateRange;
	Button mSetDateButton;
	SharedPreferences mPermSave;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setTitle("Date Selector"); 
       setTheme(R.drawable.calc_table_background);
       setContentView(R.layout.date_selector);
       
       mYearToDate = (RadioButton) findViewById(R.id.year_to_date_button);
       mLastYear = (RadioButton) findViewById(R.id.last_year_button);
       mAllExpense = (RadioButton) findViewById(R.id.all_expenses_button);
       mCustomDateRange = (RadioButton) findViewById(R.id.custom_range_button);
       mSetDateButton = (Button) findViewById(R.id.set_date_button);
       
       registerListeners();
       
	} //end --- onCreate
	
	/**
	 * Each option unchecks the other three, then commits its code: 0 for mYearToDate, 1 for
	 * mLastYear, 2 for mAllExpense, 3 for mCustomDateRange.
	 */
	private void registerListeners() {
		mYearToDate.setOnClickListener(new View.OnClickListener() { 	
			  
			@Override
		 		public void onClick(View v) {
				mYearToDate.setChecked(true);
				mLastYear.setChecked(false);
				mAllExpense.setChecked(false);
				mCustomDateRange.setChecked(false);
				// Mode 0 opens the preferences file private to the app; commit writes
				// synchronously before the listener returns.
				mPermSave = getSharedPreferences("myConsultant", 0);		     	
		     	SharedPreferences.Editor editor = mPermSave.edit();	
		     	editor.putInt("dateRange", 0);
		     	editor.commit();
		 		}//-End: onClick
		 	});//-End: registerListener
		
		mLastYear.setOnClickListener(new View.OnClickListener() { 	
			  
			@Override
		 		public void onClick(View v) {
				mYearToDate.setChecked(false);
				mLastYear.setChecked(true);
				mAllExpense.setChecked(false);
				mCustomDateRange.setChecked(false);				
				mPermSave = getSharedPreferences("myConsultant", 0);		     	
		     	SharedPreferences.Editor editor = mPermSave.edit();	
		     	editor.putInt("dateRange", 1);
		     	editor.commit();
		 		}//-End: onClick
		 	});//-End: registerListener
		
		mAllExpense.setOnClickListener(new View.OnClickListener() { 	
			  
			@Override
		 		public void onClick(View v) {
				mYearToDate.setChecked(false);
				mLastYear.setChecked(false);
				mAllExpense.setChecked(true);
				mCustomDateRange.setChecked(false);				
				mPermSave = getSharedPreferences("myConsultant", 0);		     	
		     	SharedPreferences.Editor editor = mPermSave.edit();	
		     	editor.putInt("dateRange", 2);
		     	editor.commit();
		 		}//-End: onClick
		 	});//-End: registerListener
		
		mCustomDateRange.setOnClickListener(new View.OnClickListener() { 	
			  
			@Override
		 		public void onClick(View v) {
				mYearToDate.setChecked(false);
				mLastYear.setChecked(false);
				mAllExpense.setChecked(false);
				mCustomDateRange.setChecked(true);					
				
				mPermSave = getSharedPreferences("myConsultant", 0);		     	
		     	SharedPreferences.Editor editor = mPermSave.edit();	
		     	editor.putInt("dateRange", 3);
		     	editor.commit();				
				// The range code is saved before the dialog opens, so it stays 3 even if the
				// dialog is closed without setting dates, leaving the earlier stored dates in
				// place.
				showDialog(1);
		 		}//-End: onClick
		 	});//-End: registerListener
		
		mSetDateButton.setOnClickListener(new View.OnClickListener() { 	
			  
			@Override
		 		public void onClick(View v) {				
				  // Nothing is saved here; leaving relies on the values the option listeners
				  // already committed.
				  finish();
		 		}//-End: onClick
		 	});//-End: registerListener

	}//-End: registerListeners
	
	@Override
	protected Dialog onCreateDialog(int id) {
	     super.onCreateDialog(id);
         Dialog dialog = null;
	     // Only id 1 builds a dialog, the date-range picker; any other id returns null.
	     switch(id) {
	     case 1:	     
	     dialog = new DateSelectorDialog(this);
	     dialog.setTitle("Select Date Range");
	     break;
	     default:
	     break;
	     }
	     
	     return dialog;
	 	}
}
