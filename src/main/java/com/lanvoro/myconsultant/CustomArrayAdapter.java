/*
 * Shows one row per standard price held by the owning DiscountCalcDialog, with a checkable
 * standard price beside its discounted price. Check states live here, and every getView call
 * rebuilds the activity's whole discounted-price list from them and the activity's percent field.
 * When the update trigger is 1, getView asks the activity to recompute its total and then clears
 * the trigger.
 */
package com.lanvoro.myconsultant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class CustomArrayAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * One flag per row, indexed like the activity's standard-price list; it is sized once in the
	 * constructor, so that list must be filled before the adapter is built.
	 */
	private ArrayList<Boolean> mItemChecked = new ArrayList<Boolean>();
	private TextView mDiscPrice;
	public CheckedTextView mChxStdPrice;
	private Context mCtx;
	private DiscountCalcDialog currentActivity;
    int mUpdateTrigger = 0;
    
    public void setUpdateTrigger(int trig){
    	mUpdateTrigger = trig;
    }
    
    public void selectAllChecked(){
		for (int i = 0; i < mItemChecked.size(); i++){
			mItemChecked.set(i,true);
		}
    }
    
    public void selectAllUnChecked(){
		for (int i = 0; i < mItemChecked.size(); i++){
			mItemChecked.set(i,false);
		}
    }

	public CustomArrayAdapter(Context ctx) {
		mCtx = ctx;
		mInflater = LayoutInflater.from(ctx);
		// The context must be a DiscountCalcDialog; getCount and getView read its lists and
		// percent field directly.
		currentActivity = (DiscountCalcDialog) mCtx;
		//By default nothing is checked
		for (int i = 0; i < getCount(); i++) {
			mItemChecked.add(i, false);
		}
	}

	public int getCount() {
		return currentActivity.mStdPriceList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public int getViewTypeCount(){
		return 2;
	}
	
	public int getItemViewType(int position){
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.discount_calc_dialog_row,
					null);
		}
		mChxStdPrice = (CheckedTextView) convertView
				.findViewById(R.id.std_price);
		mDiscPrice = (TextView) convertView
				.findViewById(R.id.discounted_price);
		// Clicking the StdPrice checkbox should toggle
		// the current value and update itemChecked list.
		mChxStdPrice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final CheckedTextView chxTextView = (CheckedTextView) v;
				if (chxTextView.isChecked() ) {
					chxTextView.toggle();
					mItemChecked.set(position, false);
				}else {
					chxTextView.toggle();
					mItemChecked.set(position, true);
				}
				// The refresh schedules a redraw; the trigger set next lets that later row pass
				// recompute the saved total from the rebuilt discounted prices.
				currentActivity.updateArrayAdapter();
				mUpdateTrigger = 1;

			}
		});

		// Simply populate the StdPrice array from data in the Arraylist.
		mChxStdPrice.setText(currentActivity.mStdPriceList.get(position));
		mChxStdPrice.setChecked(mItemChecked.get(position));
		
		currentActivity.mDiscPriceList.clear();
		float discPercent,result;
		// A checked row gets price times (1 - percent/100), e.g. 20 at 15 becomes 17.00; an
		// unchecked row keeps its standard price text.
		for (int i = 0; i < mItemChecked.size(); i++){
			boolean checkState = mItemChecked.get(i);
			if (checkState){
				discPercent = Float.parseFloat(currentActivity.mDiscPercent.getText().toString())/100;
				result = Float.parseFloat(currentActivity.mStdPriceList.get(i))
      			      * (1 - discPercent);
				currentActivity.mDiscPriceList.add(String.format(Locale.US, "%.2f", result));				
			}else{
				currentActivity.mDiscPriceList.add(currentActivity.mStdPriceList.get(i));
			}

		}
		// This call updates the amount saved
		if (mUpdateTrigger == 1) {
		// The trigger is reset at once because updateArrayAdapter notifies the adapter again, and
		// leaving it at 1 would repeat this on every redraw.
		currentActivity.updateArrayAdapter();
		mUpdateTrigger = 0;
		}

		// Simply populate DiscPrice array from data in the Arraylist.
		mDiscPrice.setText(currentActivity.mDiscPriceList.get(position));

		return convertView;
	}
}
