/*
 * Main menu that routes its two buttons. The quick calculator always opens. The vehicle log
 * depends on ownership read from PurchaseDatabase and on a use count kept in the myConsultant
 * preferences; each click rereads both, then opens the log, the trial dialog or the purchase
 * screen. onCreate also shows the restore prompt (dialog 2) when the log's database file is
 * missing. Flurry sessions follow onStart and onStop, and onStop closes the purchase database,
 * which reopens on the next query.
 */
package com.lanvoro.myconsultant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Main menu. The vehicle expense log opens when owned, or within its trial: a count of 0 shows
 * the trial dialog, 1 through mTimeTrial opens it and records a use, a higher count opens the
 * purchase screen. On a fresh install it offers to restore a backup of the expense log.
 */
public class MainActivity extends Activity {

	Button mQuickCalcButton, mVehicleExpenseButton;
	SharedPreferences mPermSave;
	PurchaseDatabase mPurchaseDb;
	Cursor mCursor;
	ArrayList<String> mOwnedItems = new ArrayList<String>();
	boolean mVehicleExpenseOwned = false;
	/**
	 * mTimeTrial caps the free uses; on each click the stored count in mVehicleExpenseTrial is
	 * compared against it.
	 */
	int mVehicleExpenseTrial, mTimeTrial = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mQuickCalcButton = (Button) findViewById(R.id.quick_calc_button);
		mVehicleExpenseButton = (Button) findViewById(R.id.vehicle_expense_button);
		mPurchaseDb = new PurchaseDatabase(this);
		registerListeners();

		if (!getDatabasePath(VehicleExpDbAdapter.DATABASE_NAME).exists())
			showDialog(2);
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		mPurchaseDb.close();
		FlurryAgent.onEndSession(this);
	}

	private void registerListeners() {
		mQuickCalcButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, QuickCalc.class));
			}
		});

		mVehicleExpenseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("Main - Vehicle Expense Selected");
				getOwnedItems();
				getTrialCount();
				if (mVehicleExpenseOwned) {
					startActivity(new Intent(MainActivity.this, VehicleExpense.class));
				} else if (mVehicleExpenseTrial <= mTimeTrial) {
					if (mVehicleExpenseTrial == 0) {
						// The activity's managed dialogs are built once per id by onCreateDialog
						// and reused on later showDialog calls.
						showDialog(1);
					} else {
						startActivity(new Intent(MainActivity.this, VehicleExpense.class));
						Toast.makeText(MainActivity.this, "You have " + (mTimeTrial - mVehicleExpenseTrial)
								+ " uses left", Toast.LENGTH_LONG).show();
						// The count is raised after the toast, so the toast gives the uses left
						// before this one counts: a count of 1 shows 9.
						setTrialCount();
					}
				} else {
					startActivity(new Intent(MainActivity.this, InAppBillingActivity.class));
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new TrialPeriodDialog(this, "vehicleExpenseTrial");
			dialog.setTitle(R.string.vehicle_expense_trial);
			break;
		case 2:
			dialog = new AutoRestorePrompt(this, Environment.getExternalStorageState());
			dialog.setTitle(R.string.auto_restore_title);
			break;
		}
		return dialog;
	}

	private void getTrialCount() {
		mPermSave = getSharedPreferences("myConsultant", 0);
		mVehicleExpenseTrial = mPermSave.getInt("vehicleExpenseTrial", 0);
	}

	/**
	 * Adds one to the in-memory count, not to a fresh read, so it relies on getTrialCount having
	 * just run; commit() writes before returning.
	 */
	public void setTrialCount() {
		mPermSave = getSharedPreferences("myConsultant", 0);
		SharedPreferences.Editor editor = mPermSave.edit();
		mVehicleExpenseTrial = mVehicleExpenseTrial + 1;
		editor.putInt("vehicleExpenseTrial", mVehicleExpenseTrial);
		editor.commit();
	}

	/**
	 * Appends every stored product id to mOwnedItems without clearing it first, so ids from
	 * earlier clicks remain and ownership, once found, stays true for this activity.
	 */
	private void getOwnedItems() {
		boolean failed = false;
		try {
			mCursor = mPurchaseDb.queryAllPurchasedItems();
			int productIdCol = mCursor.getColumnIndexOrThrow("_id");
			while (mCursor.moveToNext()) {
				mOwnedItems.add(mCursor.getString(productIdCol));
			}
		} catch (Exception e) {
			failed = true;
		} finally {
			// Close is skipped when any step threw, including the query itself, where mCursor may
			// not hold a new cursor.
			if (!failed)
				mCursor.close();
		}
		if (mOwnedItems.contains("vehicle_expense_001"))
			mVehicleExpenseOwned = true;
	}
}
