/*
 * Robolectric tests of the purchase screen. An unpaid Market answer records nothing. A paid answer
 * is written to PurchaseDatabase and honoured by the menu, the vehicle log and QuickCalc.
 * MarketBilling's test switch sets the answer, and the @After hook sets it back to unpaid so that
 * each test starts unpaid.
 */
package com.lanvoro.myconsultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.MarketBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@After
	public void answerUnpaidAgain() {
		MarketBilling.answerPaidForTest(false);
	}

	/** The purchase screen, reached as a user does once the vehicle log's trial is used up. */
	private ActivityController<? extends Activity> openPurchaseScreen(ActivityController<? extends Activity> main) {
		// 11 is above the ten trial uses, so the menu click opens the purchase screen.
		main.get().getSharedPreferences("myConsultant", 0).edit().putInt("vehicleExpenseTrial", 11).commit();
		Screens.click(main.get(), R.id.vehicle_expense_button);
		return Screens.next(main);
	}

	@Test
	public void unpaidAnswerRecordsNothing() {
		ActivityController<? extends Activity> main = Screens.launch();
		Activity billing = openPurchaseScreen(main).get();
		Screens.click(billing, R.id.buy_vehicle_expense);
		assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
		assertFalse(billing.isFinishing());
		assertEquals(0, new PurchaseDatabase(billing).queryAllPurchasedItems().getCount());
	}

	@Test
	public void paidProductsAreHonouredByEveryScreen() {
		ActivityController<? extends Activity> main = Screens.launch();
		Activity billing = openPurchaseScreen(main).get();
		MarketBilling.answerPaidForTest(true);
		Screens.click(billing, R.id.buy_vehicle_expense);
		assertTrue(billing.isFinishing());
		// The finishing screen still takes these clicks, so all three products end up recorded.
		Screens.click(billing, R.id.buy_discount_calc);
		Screens.click(billing, R.id.buy_no_ads);

		// On return the menu rereads ownership: the log opens directly and the trial count stays
		// at 11, so no trial use was counted.
		main.restart().start().resume();
		Screens.click(main.get(), R.id.vehicle_expense_button);
		Activity list = Screens.next(main).get();
		assertTrue(list instanceof VehicleExpense);
		assertEquals(11, main.get().getSharedPreferences("myConsultant", 0).getInt("vehicleExpenseTrial", 0));
		// The no-ads product hides the bottom spacer, and the discount product lets QuickCalc open
		// the calculator without the trial gate.
		assertEquals(View.GONE, list.findViewById(R.id.ve_bottom_buffer).getVisibility());

		Activity quick = Screens.start(new Intent(list, QuickCalc.class)).get();
		Screens.click(quick, R.id.discount_amount);
		assertEquals(DiscountCalcDialog.class.getName(),
				shadowOf(quick).getNextStartedActivity().getComponent().getClassName());
	}
}
