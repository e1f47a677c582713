/*
 * Dialog where the user picks a date and time. On the set button, the chosen moment in
 * milliseconds is written to the VehicleExpEdit that opened it and shown in the two given text
 * views. The context passed in must be a VehicleExpEdit, since the click handler casts it.
 */
package com.lanvoro.myconsultant;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

//*****************************************************************************
//Class Name: DateTimeDialog
//*****************************************************************************
public class DateTimeDialog extends Dialog{
	
	DatePicker mEnterDate;
	TimePicker mEnterTime;
	Button mSetButton;	
	Context mCtx;
	long mUnixTime;
	TextView mDate, mTime;
	
	public DateTimeDialog(Context context, long unixTime, TextView date,
			TextView time) {
		super(context);
		mCtx = context;
		mUnixTime = unixTime;
		mDate = date;
		mTime = time;
	}
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.date_time_dialog); 
        
        mEnterDate = (DatePicker) findViewById(R.id.enter_date_picker);
        mEnterTime = (TimePicker) findViewById(R.id.enter_time_picker);
        mSetButton = (Button)findViewById(R.id.set_date_time_button);
        registerListeners();
        
    }
	
	private void registerListeners(){
		
		mSetButton.setOnClickListener(new View.OnClickListener(){
	    	
	        public void onClick(View v){	                
		        Calendar date = Calendar.getInstance(Locale.getDefault());
		        date.set(Calendar.YEAR, mEnterDate.getYear());
		        date.set(Calendar.MONTH, mEnterDate.getMonth());
		        date.set(Calendar.DAY_OF_MONTH, mEnterDate.getDayOfMonth());
		        // The hour comes from the picker in 0 to 23 form, and seconds are zeroed so the
		        // stored time has minute precision.
		        date.set(Calendar.HOUR_OF_DAY, mEnterTime.getCurrentHour());
		        date.set(Calendar.MINUTE, mEnterTime.getCurrentMinute());
		        date.set(Calendar.SECOND, 0);		        
		        ((VehicleExpEdit) mCtx).mUnixTime = date.getTimeInMillis();
		        mUnixTime = date.getTimeInMillis();
		        // The date uses the device locale's medium style and the time its short style,
		        // both formatted from the same milliseconds that were just stored.
		        mDate.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
						  .format(mUnixTime));
				mTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
							  .format(mUnixTime));        
		        dismiss();       
	    }
		});

		

        }
	

}
