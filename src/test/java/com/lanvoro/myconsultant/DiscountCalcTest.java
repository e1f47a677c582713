/*
 * Robolectric tests of the discount calculator as reached from QuickCalc. They cover the trial
 * gate, stepping the percent, savings per item and for the whole order, and how the chosen
 * discount flows back into QuickCalc's totals. Screens helpers drive clicks and typing and fetch
 * the next started activity. The trial count is seeded in the myConsultant preferences to pick a
 * branch.
 */
package com.lanvoro.myconsultant;

import static com.lanvoro.myconsultant.Screens.enter;
import static com.lanvoro.myconsultant.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiscountCalcTest {

	@Test
	public void discountOnCheckedLineItemsIsCarriedBackIntoQuickCalc() {
		ActivityController<? extends Activity> main = Screens.launch();
		Screens.click(main.get(), R.id.quick_calc_button);
		ActivityController<? extends Activity> calc = Screens.next(main);
		Activity quick = calc.get();
		// The two entries become two line items, 20 and 30, so the list below has two rows and the
		// subtotal is 50.
		enter(quick, R.id.product_subtotal, "20", "30");
		enter(quick, R.id.tax_percent, "10");

		Screens.click(quick, R.id.discount_amount);
		assertTrue(ShadowDialog.getLatestDialog() instanceof TrialPeriodDialog);
		Screens.inDialog(R.id.use_trial_button).performClick();
		assertEquals("You have 10 uses left", ShadowToast.getTextOfLatestToast());
		Activity discount = Screens.next(calc).get();
		ListView list = ((DiscountCalcDialog) discount).getListView();
		assertEquals(2, list.getChildCount());
		assertEquals("15", text(discount, R.id.discount_percent));

		// Checking the first row applies the default 15% to 20, which gives 3.00; idling the main
		// looper runs the posted update before the read.
		list.getChildAt(0).findViewById(R.id.std_price).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3.00", text(discount, R.id.amount_saved));

		// The long press followed by a click takes 15 to 25.0. One decrease then takes off 0.5,
		// and 24.5% of 20 is 4.90.
		discount.findViewById(R.id.increase_discount_button).performLongClick();
		Screens.click(discount, R.id.increase_discount_button);
		assertEquals("25.0", text(discount, R.id.discount_percent));
		Screens.click(discount, R.id.decrease_discount_button);
		assertEquals("24.5", text(discount, R.id.discount_percent));
		assertEquals("4.90", text(discount, R.id.amount_saved));
		// Select all puts both rows under the discount, 24.5% of 50 = 12.25; a second click
		// unchecks them and the saving drops to 0.00.
		Screens.click(discount, R.id.select_all_checkbox);
		assertEquals("12.25", text(discount, R.id.amount_saved));
		Screens.click(discount, R.id.select_all_checkbox);
		assertEquals("0.00", text(discount, R.id.amount_saved));

		// A typed amount replaces the computed one and stays exactly as typed.
		enter(discount, R.id.amount_saved, "7");
		assertEquals("7", text(discount, R.id.amount_saved));
		Screens.click(discount, R.id.after_tax_shipping_radiobutton);
		Screens.click(discount, R.id.set_discount_button);
		assertTrue(discount.isFinishing());

		calc.restart().start().resume();
		// With the discount applied before tax, tax is 10% of 50 - 7 = 43, giving 4.30, and the
		// grand total is 43 + 4.30 = 47.30.
		assertEquals("7.00", text(quick, R.id.discount_amount));
		assertEquals("$4.30", text(quick, R.id.tax_cost));
		assertEquals("$47.30", text(quick, R.id.grand_total));
	}

	@Test
	@Config(qualifiers = "de")
	public void amountsStayRightWhereCommaIsTheDecimalSeparator() {
		ActivityController<? extends Activity> main = Screens.launch();
		// A nonzero count skips the trial dialog and opens the calculator directly.
		main.get().getSharedPreferences("myConsultant", 0).edit().putInt("discountCalcTrial_v1.6", 1).commit();
		Screens.click(main.get(), R.id.quick_calc_button);
		ActivityController<? extends Activity> calc = Screens.next(main);
		Activity quick = calc.get();
		enter(quick, R.id.product_subtotal, "20", "30");
		enter(quick, R.id.shipping_percent, "7.5");

		Screens.click(quick, R.id.discount_amount);
		Activity discount = Screens.next(calc).get();
		Screens.click(discount, R.id.increase_discount_button);
		Screens.click(discount, R.id.increase_discount_button);
		// Two increases of 0.5 from the default 15 give 16.0, and 16% of the 20 row is 3.20.
		assertEquals("16.0", text(discount, R.id.discount_percent));
		((DiscountCalcDialog) discount).getListView().getChildAt(0).findViewById(R.id.std_price).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3.20", text(discount, R.id.amount_saved));
		Screens.click(discount, R.id.set_discount_button);

		calc.restart().start().resume();
		// Field values keep the dot, while dollar labels use the German comma: shipping is 7.5% of
		// 50 = 3,75, and the total is 50 + 3.75 - 3.20 = 50,55.
		assertEquals("50.00", text(quick, R.id.product_subtotal));
		assertEquals("7.500", text(quick, R.id.shipping_percent));
		assertEquals("3.20", text(quick, R.id.discount_amount));
		assertEquals("$3,75", text(quick, R.id.shipping_cost));
		assertEquals("$50,55", text(quick, R.id.grand_total));
	}

	@Test
	public void discountCalculatorPastItsTrialOpensThePurchaseScreen() {
		ActivityController<? extends Activity> main = Screens.launch();
		// A count of 10 still opens the calculator once with 0 uses left; the second click finds
		// 11 and opens the purchase screen.
		main.get().getSharedPreferences("myConsultant", 0).edit().putInt("discountCalcTrial_v1.6", 10).commit();
		Screens.click(main.get(), R.id.quick_calc_button);
		Activity quick = Screens.next(main).get();
		Screens.click(quick, R.id.discount_amount);
		assertEquals("You have 0 uses left", ShadowToast.getTextOfLatestToast());
		assertEquals(DiscountCalcDialog.class.getName(),
				shadowOf(quick).getNextStartedActivity().getComponent().getClassName());
		Screens.click(quick, R.id.discount_amount);
		assertEquals(InAppBillingActivity.class.getName(),
				shadowOf(quick).getNextStartedActivity().getComponent().getClassName());
	}
}
