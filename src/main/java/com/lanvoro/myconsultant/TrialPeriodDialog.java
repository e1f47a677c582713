/*
 * Shows a two-button dialog that offers either a trial use of a feature or a purchase. The trial
 * button opens the activity tied to mTrialId, shows how many uses remain and tells the host
 * activity to record the use. The buy button opens InAppBillingActivity. Both buttons close the
 * dialog afterwards.
 */
package com.lanvoro.myconsultant;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class TrialPeriodDialog extends Dialog {	
	
	Context mCtx;
	
	String mTrialId;
	
	Button mUseTrial, mBuyNow;
	

	/**
	 * The click handlers cast the context to the host activity, so it must be a MainActivity when
	 * trialId is "vehicleExpenseTrial" and a QuickCalc when it is "discountCalcTrial".
	 */
	public TrialPeriodDialog(Context context, String trialId) {
		super(context);
		mTrialId = trialId;
		mCtx = context;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial_period_dialog);
        
        mUseTrial = (Button) findViewById(R.id.use_trial_button);
        mBuyNow = (Button) findViewById(R.id.buy_now_button);
        
    	// Listeners are attached only after setContentView, because the buttons are looked up from
    	// that layout.
    	registerListeners();
    }
    
    private void registerListeners(){
   	  
    	mUseTrial.setOnClickListener(new View.OnClickListener() {
  	      @Override
  	      public void onClick(View v) {
  	        
  	            if (mTrialId.equals("vehicleExpenseTrial")){
                    Intent i = new Intent(mCtx, VehicleExpense.class);
                    
                    mCtx.startActivity(i);  
                    
                    // The remaining uses are computed before setTrialCount runs, so mTimeTrial 5
                    // and mVehicleExpenseTrial 2 show "You have 3 uses left".
                    Toast.makeText(mCtx,  "You have " + ( ((MainActivity) mCtx).mTimeTrial 
                    		- ((MainActivity) mCtx).mVehicleExpenseTrial) + " uses left",
                    		Toast.LENGTH_LONG).show();  
  	            		      
  	            	((MainActivity) mCtx).setTrialCount();
  	            } 
  	            
  	            
  	          if (mTrialId.equals("discountCalcTrial")){
                  Intent i = new Intent(mCtx, DiscountCalcDialog.class);
                  i.putExtra("lineItemAmounts", ( (QuickCalc) mCtx).lineItemAmounts );
                  mCtx.startActivity(i);  
                  
                  Toast.makeText(mCtx,  "You have " + ( ((QuickCalc) mCtx).mTimeTrial 
                  		- ((QuickCalc) mCtx).mDiscountCalcTrial) + " uses left",
                  		Toast.LENGTH_LONG).show();  
  	            		      
  	            	((QuickCalc) mCtx).setTrialCount();
  	            } 
  	            
	            
  	          // Any other mTrialId starts nothing and only closes the dialog.
  	          dismiss();
	      }
          });
        
        
    	mBuyNow.setOnClickListener(new View.OnClickListener() {
      	      @Override
      	      public void onClick(View v) {
      	        
      	    	  // open in app billing to allow for full purchase
    	
                      Intent i = new Intent(mCtx, InAppBillingActivity.class);
                      
                      mCtx.startActivity(i);  
      	            	
                      dismiss();
    	      }
              });
    }
}
