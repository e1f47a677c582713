package com.lanvoro.myconsultant;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Number entry for one field. "+" adds the typed amount to the running total; Enter adds the
 * amount still typed, writes the total to the target field and lets the host recompute: trigger
 * 1 QuickCalc, trigger 2 VehicleExpEdit, 0 nobody. With trackLineItems 1 the amounts become
 * QuickCalc's line items. Every opening starts from an empty amount and a zero total.
 */
public class CustomCalcDialog extends Dialog {

	Context mCtx;
	TextView mTarget, mTotalView;
	EditText mEntry;
	Button mAddButton, mEnterButton;
	int mTrigger, mTrackLineItems;
	BigDecimal mTotal = BigDecimal.ZERO;
	ArrayList<String> mAmounts = new ArrayList<String>();

	public CustomCalcDialog(Context context, TextView target, int trigger) {
		this(context, target, trigger, 0);
	}

	public CustomCalcDialog(Context context, TextView target, int trigger, int trackLineItems) {
		super(context);
		mCtx = context;
		mTarget = target;
		mTrigger = trigger;
		mTrackLineItems = trackLineItems;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_calc_dialog);
		mTotalView = (TextView) findViewById(R.id.calc_total);
		mEntry = (EditText) findViewById(R.id.calc_entry);
		mAddButton = (Button) findViewById(R.id.calc_add_button);
		mEnterButton = (Button) findViewById(R.id.calc_enter_button);
		registerListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mTotal = BigDecimal.ZERO;
		mAmounts.clear();
		mEntry.setText("");
		mTotalView.setText(mTotal.toPlainString());
	}

	private void registerListeners() {
		mAddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addAmount();
			}
		});

		mEnterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addAmount();
				mTarget.setText(mTotal.toPlainString());
				if (mTrackLineItems == QuickCalc.TRACK_LINE_ITEMS) {
					((QuickCalc) mCtx).lineItemAmounts.clear();
					((QuickCalc) mCtx).lineItemAmounts.addAll(mAmounts);
				}
				if (mTrigger == QuickCalc.QUICK_CALC_TRIGGER) {
					((QuickCalc) mCtx).mathCalculations();
				} else if (mTrigger == VehicleExpEdit.VEHICLE_EXP_EDIT_TRIGGER) {
					((VehicleExpEdit) mCtx).mathCalculations();
				}
				dismiss();
			}
		});
	}

	// An empty or unreadable amount adds nothing.
	private void addAmount() {
		String amount = mEntry.getText().toString().trim();
		try {
			mTotal = mTotal.add(new BigDecimal(amount));
			mAmounts.add(amount);
		} catch (NumberFormatException e) {
		}
		mEntry.setText("");
		mTotalView.setText(mTotal.toPlainString());
	}
}
