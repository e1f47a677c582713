/*
 * Dialog with two date pickers that, when its button is pressed, saves a start and an end time in
 * the myConsultant preferences and closes. The start is that day at 00:00:00 and the end that day
 * at 23:59:59 in the default time zone, so the range covers both whole days.
 */
package com.lanvoro.myconsultant;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

public class DateSelectorDialog extends Dialog {
	
	DatePicker mStartDatePicker, mEndDatePicker;	
	Button mSetButton;
	Context mCtx;
	SharedPreferences mPermSave;
	
	public DateSelectorDialog(Context context) {
		super(context);
		mCtx = context;		
	}
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.date_selector_dialog); 
        
        mStartDatePicker = (DatePicker) findViewById(R.id.start_date_picker);
        mEndDatePicker = (DatePicker) findViewById(R.id.end_date_picker);
        
        mSetButton = (Button)findViewById(R.id.set_date_button);
        registerListeners();
        
    }
	
	private void registerListeners(){			
			mSetButton.setOnClickListener(new View.OnClickListener(){
            	
                public void onClick(View v){ 
                //getting start date
                mPermSave = mCtx.getSharedPreferences("myConsultant", 0);		     	
		     	SharedPreferences.Editor editor = mPermSave.edit();	                
                // One Calendar serves both dates; year, month, day, hour, minute and second are
                // all set again before the end is read, so no start value carries over. DatePicker
                // months are zero-based like Calendar.MONTH, so they pass through unchanged.
                Calendar date = Calendar.getInstance(Locale.getDefault());
                date.set(Calendar.YEAR, mStartDatePicker.getYear());
                date.set(Calendar.MONTH, mStartDatePicker.getMonth());
                date.set(Calendar.DAY_OF_MONTH, mStartDatePicker.getDayOfMonth());
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);                
                editor.putLong("startDate", date.getTimeInMillis());
                //getting end date
                date.set(Calendar.YEAR, mEndDatePicker.getYear());
                date.set(Calendar.MONTH, mEndDatePicker.getMonth());
                date.set(Calendar.DAY_OF_MONTH, mEndDatePicker.getDayOfMonth());
                date.set(Calendar.HOUR_OF_DAY, 23);
                date.set(Calendar.MINUTE, 59);
                date.set(Calendar.SECOND, 59);
                editor.putLong("endDate", date.getTimeInMillis());
                // Both keys go out in one commit, so a reader never sees a new start paired with
                // an old end from this dialog.
                editor.commit();                
                dismiss();
            }
    	});

		

        }  
		

}
