/*
 * Sells the three add-ons from one screen. Each button passes its product id to purchase(), which
 * logs the request and asks MarketBilling for a yes or no. A yes writes the id into
 * PurchaseDatabase and closes the screen. A no leaves the screen open and shows a notice.
 */
package com.lanvoro.myconsultant;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.MarketBilling;
import com.flurry.android.FlurryAgent;

/**
 * Purchase screen: one button per product. A paid answer from the Market is recorded in
 * PurchaseDatabase, where the other screens read it on their next resume.
 */
public class InAppBillingActivity extends Activity {

	Button mBuyDiscountCalc, mBuyVehicleExpense, mBuyNoAds;
	PurchaseDatabase mPurchaseDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_app_billing);
		mBuyDiscountCalc = (Button) findViewById(R.id.buy_discount_calc);
		mBuyVehicleExpense = (Button) findViewById(R.id.buy_vehicle_expense);
		mBuyNoAds = (Button) findViewById(R.id.buy_no_ads);
		mPurchaseDb = new PurchaseDatabase(this);
		registerListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPurchaseDb.close();
	}

	private void registerListeners() {
		mBuyDiscountCalc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				purchase("discount_calc_001");
			}
		});
		mBuyVehicleExpense.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				purchase("vehicle_expense_001");
			}
		});
		mBuyNoAds.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				purchase("no_ads_001");
			}
		});
	}

	/**
	 * The id strings must match the ones other screens look up, such as vehicle_expense_001 in
	 * MainActivity. The database ignores a second insert of the same id.
	 */
	private void purchase(String productId) {
		FlurryAgent.onEvent("Purchase - " + productId + " Requested");
		// requestPurchase answers at once, so the row is written before finish() and any screen
		// resumed afterwards already sees it.
		if (MarketBilling.requestPurchase(productId)) {
			mPurchaseDb.insertPurchasedItem(productId);
			finish();
		} else {
			Toast.makeText(this, "The purchase was not completed", Toast.LENGTH_LONG).show();
		}
	}
}
