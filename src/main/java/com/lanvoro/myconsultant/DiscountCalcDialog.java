/*
 * List screen that applies a percentage discount to chosen line-item prices passed in through the
 * lineItemAmounts extra. The CustomArrayAdapter reads this activity's price lists and percent
 * field, rebuilds the discounted list as rows draw, and calls updateArrayAdapter to recompute the
 * amount saved. Image buttons step the percent, a checkbox checks or clears every row, and the set
 * button commits the tax/shipping toggle, amount saved and percent to the myConsultant preferences
 * before finishing. onResume restores the toggle and percent from those preferences.
 */
package com.lanvoro.myconsultant;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class DiscountCalcDialog extends ListActivity {
	
	SharedPreferences mPermSave;	
	CustomArrayAdapter mArrayAdapter;
	/**
	 * Prices as strings, replaced in onCreate by the intent's list; each entry must parse as a
	 * float.
	 */
	public ArrayList<String> mStdPriceList = new ArrayList<String>();
	/**
	 * Rebuilt by the adapter on every row draw, one entry per standard price: either the
	 * discounted price to two decimals or the unchanged standard price.
	 */
	public ArrayList<String> mDiscPriceList = new ArrayList<String>();
	Button mSetDiscountButton;	
	TextView mAmountSaved, mDiscPercent;
	ImageView mIncreasePercent, mDecreasePercent;
	CheckBox mSelectAll;
	ListView lv;
	RadioButton mBeforeDisc, mAfterDisc;
	private String applyTaxShippingToggle;
	

	@Override
	    public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       getWindow().setBackgroundDrawable(null);
	       setTitle("Discount Calc."); 
	       setContentView(R.layout.discount_calc_dialog); 
	       mSetDiscountButton = (Button)findViewById(R.id.set_discount_button);
	       mAmountSaved = (TextView)findViewById(R.id.amount_saved);
	       mDiscPercent = (TextView)findViewById(R.id.discount_percent);
           mIncreasePercent = (ImageView)findViewById(R.id.increase_discount_button);
           mDecreasePercent = (ImageView)findViewById(R.id.decrease_discount_button);
           mSelectAll = (CheckBox)findViewById(R.id.select_all_checkbox);
           mBeforeDisc = (RadioButton)findViewById(R.id.before_tax_shipping_radiobutton);
           mAfterDisc = (RadioButton)findViewById(R.id.after_tax_shipping_radiobutton);

	       Bundle extras = getIntent().getExtras();
	       // The list must be set before fillItemPrices, because the adapter sizes its check flags
	       // from it in its constructor.
	       mStdPriceList = extras.getStringArrayList("lineItemAmounts");
	       fillItemPrices();  
	       
	       registerListeners();
	       
		} //end --- onCreate
			
	    private void fillItemPrices() {
	        mArrayAdapter = new CustomArrayAdapter(this);           
	        setListAdapter(mArrayAdapter);
	        lv = getListView();
		}
	    
	    @Override
		public void onResume(){
	    	super.onResume(); 
	    	// Runs after onCreate and on every return to the screen, so stored values override the
	    	// layout's defaults.
	    	savedPreferences();    	
	    }
	    
	    @Override
	    protected Dialog onCreateDialog(int id) {
	         super.onCreateDialog(id);
	         Dialog dialog = null;	        
	         switch(id) {
	        
	         case 1:
	         // Id 1 hands the amount-saved view to a CustomCalcDialog; any other id returns null.
	         dialog = new CustomCalcDialog(this,mAmountSaved,0);           
	         dialog.setTitle("Enter Flat Discount"); 
	         break;
	         
	         	
	         default:
	         break;
	         }
	         return dialog;
	     	}

		private void registerListeners(){
			
			mAfterDisc.setOnClickListener(new View.OnClickListener(){
            	
                public void onClick(View v){	                
                	mAfterDisc.setChecked(true);
                	mBeforeDisc.setChecked(false);
                } 				
		    	});
			
			mBeforeDisc.setOnClickListener(new View.OnClickListener(){
            	
                public void onClick(View v){	                
                	mAfterDisc.setChecked(false);
                	mBeforeDisc.setChecked(true);
                } 				
		    	});
			
			// Returning false lets the click and long-click listeners still receive the touch.
			mIncreasePercent.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mIncreasePercent.setImageResource(R.drawable.increase_button_selector);
					return false;
				}
			});
			
			mIncreasePercent.setOnClickListener(new View.OnClickListener(){
            	
                public void onClick(View v){	                
                	float discPercent = Float.parseFloat(mDiscPercent.getText().toString());
                	// Each click adds 0.5, e.g. 15.0 becomes 15.5; the trigger makes the next row
                	// pass refresh the saved total once the discounted prices are rebuilt.
                	mDiscPercent.setText(String.format(Locale.US, "%.1f", discPercent+0.5));
                	mArrayAdapter.setUpdateTrigger(1);
                	updateArrayAdapter();
                } 				
		    	});	
			
			// A long press adds 9.5, and because it returns false the click listener also fires on
			// release, so the total step is 10, e.g. 15.0 to 25.0.
			mIncreasePercent.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					float discPercent = Float.parseFloat(mDiscPercent.getText().toString());
                	mDiscPercent.setText(String.format(Locale.US, "%.1f", discPercent+9.5));
                	mArrayAdapter.setUpdateTrigger(1);
                	updateArrayAdapter();
					return false;
				}				
			});
			
			mDecreasePercent.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mDecreasePercent.setImageResource(R.drawable.decrease_button_selector);
					return false;
				}
			});
			
			// Decreasing mirrors the increase steps: 0.5 per click and 10 per long press including
			// the following click.
			mDecreasePercent.setOnClickListener(new View.OnClickListener(){
            	
                public void onClick(View v){	                
                	float discPercent = Float.parseFloat(mDiscPercent.getText().toString());
                	mDiscPercent.setText(String.format(Locale.US, "%.1f", discPercent-0.5));
                	mArrayAdapter.setUpdateTrigger(1);
                	updateArrayAdapter();
                } 				
		    	});	

			mDecreasePercent.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					float discPercent = Float.parseFloat(mDiscPercent.getText().toString());
                	mDiscPercent.setText(String.format(Locale.US, "%.1f", discPercent-9.5));
                	mArrayAdapter.setUpdateTrigger(1);
                	updateArrayAdapter();
					return false;
				}				
			});
			
			mSelectAll.setOnClickListener(new View.OnClickListener(){
            	
                public void onClick(View v){
                	// Only the flags change here; the views refresh through updateArrayAdapter,
                	// and the trigger makes the following row pass recompute the total.
                	if (mSelectAll.isChecked()){
                		 mArrayAdapter.selectAllChecked();
                	}else{
                		 mArrayAdapter.selectAllUnChecked();
                	}
                	mArrayAdapter.setUpdateTrigger(1);                	
                	updateArrayAdapter();
                } 				
		    	});	
			
			mSetDiscountButton.setOnClickListener(new View.OnClickListener(){
            	
                public void onClick(View v){
                	mPermSave = getSharedPreferences("myConsultant", 0);		     	
			   	    SharedPreferences.Editor editor = mPermSave.edit();
			   	    // Any state other than the before-discount button being checked is stored as
			   	    // afterDiscount.
			   	    if (mBeforeDisc.isChecked()){
			   	    editor.putString("applyTaxShippingToggle", "beforeDiscount");
			   	    }else{
			   	    editor.putString("applyTaxShippingToggle", "afterDiscount");
			   	    }
			   	    // The amount is stored as displayed, so it may contain grouping commas such as
			   	    // 1,234.50.
			   	    editor.putString("discountAmountSaved", mAmountSaved.getText().toString());
			   	    editor.putString("discountPercent", mDiscPercent.getText().toString());
			   	    editor.commit();			   	    
                	finish();
                } 				
		    	});	
			
			mAmountSaved.setOnClickListener(new View.OnClickListener(){
            	
                public void onClick(View v){	                
                	showDialog(1);
                } 
				
			});
			
        }  
		
		/**
		 * Totals both lists and shows their difference with grouping and two decimals; e.g.
		 * standard prices 20 and 30 with only 20 checked at 15 give 50 - 47 = 3.00.
		 * notifyDataSetChanged only schedules a redraw, so the discounted list read here is the
		 * one from the last row pass, which is why the adapter's trigger calls this again
		 * afterward.
		 */
		public void updateArrayAdapter(){
        	
        	mArrayAdapter.notifyDataSetChanged();
        	float totalStdPrice=0, totalDiscPrice=0;
        	for (int i=0;i<mStdPriceList.size();i++){
        	totalStdPrice += Float.parseFloat(mStdPriceList.get(i)); 
        	}
        	for (int i=0;i<mDiscPriceList.size();i++){
        	totalDiscPrice += Float.parseFloat(mDiscPriceList.get(i)); 
        	}
        	mAmountSaved.setText(String.format(Locale.US, "%,.2f", totalStdPrice-totalDiscPrice));
        }
		
		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {			
			super.onListItemClick(l, v, position, id);			
			updateArrayAdapter();
		}
		
		private void savedPreferences(){
			mPermSave = getSharedPreferences("myConsultant", 0);	
			applyTaxShippingToggle = mPermSave.getString("applyTaxShippingToggle", "beforeDiscount");
			// A missing key reads as beforeDiscount; an unrecognized value checks neither button.
			if (applyTaxShippingToggle.equals("beforeDiscount")){
				mBeforeDisc.setChecked(true);
			}else if (applyTaxShippingToggle.equals("afterDiscount")){
				mAfterDisc.setChecked(true);
			}
			
			// The percent defaults to 15 when nothing was saved; the adapter divides it by 100.
			mDiscPercent.setText(mPermSave.getString("discountPercent", "15"));
		}
}
