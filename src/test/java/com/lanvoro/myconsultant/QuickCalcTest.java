/*
 * Robolectric tests of the quick calculator screen. They cover the total arithmetic with its two
 * tax-and-shipping modes, fields kept across a restart and the line-item entry dialog. They also
 * cover export of the total to a payment app, the shared background choice, the contact-us
 * drop-down and the tax lookup link. Preferences under myConsultant are seeded directly to set a
 * saved discount or a mode, and Screens helpers drive clicks and typing.
 */
package com.lanvoro.myconsultant;

import static com.lanvoro.myconsultant.Screens.enter;
import static com.lanvoro.myconsultant.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuickCalcTest {

	private ActivityController<? extends Activity> openQuickCalc() {
		ActivityController<? extends Activity> main = Screens.launch();
		Screens.click(main.get(), R.id.quick_calc_button);
		return Screens.next(main);
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("myConsultant", 0);
	}

	@Test
	public void totalsAddShippingTaxAndDiscount() {
		// A saved discount of 10 is read when the screen opens, so it comes off every grand total
		// below.
		prefs().edit().putString("discountAmountSaved", "10").commit();
		ActivityController<? extends Activity> calc = openQuickCalc();
		Activity quick = calc.get();
		enter(quick, R.id.product_subtotal, "100");
		enter(quick, R.id.shipping_percent, "10");
		enter(quick, R.id.shipping_dollar, "5");
		enter(quick, R.id.add_shipping, "2.50");
		enter(quick, R.id.tax_percent, "8");
		enter(quick, R.id.commission_percent, "20");
		// Trace: shipping is 10% of 100 = 10.00, and adding the flat 5 and 2.50 gives 117.50. Tax
		// of 8% on that is 9.40, so the total is 126.90 before the discount and 116.90 after.
		// Commission is 20% of the 100 product subtotal.
		assertEquals("$10.00", text(quick, R.id.shipping_cost));
		assertEquals("$5.00", text(quick, R.id.shipping_cost_2));
		assertEquals("$117.50", text(quick, R.id.subtotal));
		assertEquals("$9.40", text(quick, R.id.tax_cost));
		assertEquals("$126.90", text(quick, R.id.subtotal2));
		assertEquals("$116.90", text(quick, R.id.grand_total));
		assertEquals("$20.00", text(quick, R.id.commission_amount));

		// The toggle taxes the products only: 8% of 100 = 8.00, and 100 + 17.50 + 8 - 10 = 115.50.
		Screens.click(quick, R.id.toggle_shipping_tax);
		assertEquals("$8.00", text(quick, R.id.tax_cost));
		assertEquals("$115.50", text(quick, R.id.grand_total));

		// Tax and shipping after the discount, as the discount calculator leaves it.
		calc.pause();
		// The mode is read on resume, so it is written between pause and resume. Both percentages
		// then use 100 - 10 = 90: shipping is 9.00, tax is 7.20 and the total is 90 + 9 + 5 + 2.50
		// + 7.20 = 113.70.
		prefs().edit().putString("applyTaxShippingToggle", "afterDiscount").commit();
		calc.resume();
		assertEquals("$9.00", text(quick, R.id.shipping_cost));
		assertEquals("$7.20", text(quick, R.id.tax_cost));
		assertEquals("$113.70", text(quick, R.id.grand_total));
	}

	@Test
	public void fieldsAreKeptClearResetsAmountsAndCommissionToggleStays() {
		ActivityController<? extends Activity> calc = openQuickCalc();
		QuickCalc quick = (QuickCalc) calc.get();
		enter(quick, R.id.product_subtotal, "1200", "34.5");
		enter(quick, R.id.tax_percent, "8.875");
		enter(quick, R.id.shipping_dollar, "1500");
		shadowOf(quick).clickMenuItem(R.id.toggle_commission);
		assertEquals(View.INVISIBLE, quick.findViewById(R.id.commission_row).getVisibility());
		// The activity is destroyed, so the values seen next come from storage: 1200 + 34.5 comes
		// back grouped as 1,234.50.
		calc.pause().stop().destroy();

		calc = openQuickCalc();
		quick = (QuickCalc) calc.get();
		assertEquals("1,234.50", text(quick, R.id.product_subtotal));
		assertEquals("8.875", text(quick, R.id.tax_percent));
		assertEquals("$1,500.00", text(quick, R.id.shipping_cost_2));
		assertEquals(View.INVISIBLE, quick.findViewById(R.id.commission_row).getVisibility());

		enter(quick, R.id.product_subtotal, "20", "30");
		// Clear empties the product subtotal and its line items but keeps the tax percent and the
		// flat shipping, so the subtotal falls to the shipping alone.
		Screens.click(quick, R.id.clear_button);
		assertEquals("0.00", text(quick, R.id.product_subtotal));
		assertEquals("$1,500.00", text(quick, R.id.subtotal));
		assertEquals("8.875", text(quick, R.id.tax_percent));
		assertTrue(quick.lineItemAmounts.isEmpty());
		shadowOf(quick).clickMenuItem(R.id.toggle_commission);
		assertEquals(View.VISIBLE, quick.findViewById(R.id.commission_row).getVisibility());
	}

	@Test
	public void calculatorAddsLineItemsIntoTheSubtotal() {
		QuickCalc quick = (QuickCalc) openQuickCalc().get();
		Screens.click(quick, R.id.product_subtotal);
		// The empty and unreadable entries add nothing, so only 19.99 + 5.01 = 25.00 counts and
		// only those two become line items.
		for (String amount : new String[] {"19.99", "", "abc", "5.01"}) {
			((TextView) Screens.inDialog(R.id.calc_entry)).setText(amount);
			Screens.inDialog(R.id.calc_add_button).performClick();
		}
		assertEquals("25.00", text(ShadowDialog.getLatestDialog(), R.id.calc_total));
		Screens.inDialog(R.id.calc_enter_button).performClick();
		assertEquals("25.00", text(quick, R.id.product_subtotal));
		assertEquals(Arrays.asList("19.99", "5.01"), quick.lineItemAmounts);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The kept dialog opens again empty: the new total replaces the old one.
		enter(quick, R.id.product_subtotal, "7");
		// QuickCalc shows the dialog's plain 7 as 7.00.
		assertEquals("7.00", text(quick, R.id.product_subtotal));
		assertEquals(Arrays.asList("7"), quick.lineItemAmounts);
	}

	@Test
	public void exportToSquareSendsTheGrandTotalInCents() {
		Activity quick = openQuickCalc().get();
		// With the register package missing, the menu item opens its store page instead.
		shadowOf(quick).clickMenuItem(R.id.export_to_squareup);
		assertEquals("market://details?id=com.squareup",
				shadowOf(quick).getNextStartedActivity().getDataString());

		PackageInfo register = new PackageInfo();
		register.packageName = "com.squareup";
		shadowOf(quick.getPackageManager()).installPackage(register);
		// After the package is installed, 1234.5 is sent to it as 123450 cents in USD.
		enter(quick, R.id.product_subtotal, "1234.5");
		shadowOf(quick).clickMenuItem(R.id.export_to_squareup);
		Intent charge = shadowOf(quick).getNextStartedActivity();
		assertEquals("com.squareup", charge.getPackage());
		assertEquals(123450, charge.getIntExtra("com.squareup.extra.TOTAL_CENTS", 0));
		assertEquals("USD", charge.getStringExtra("com.squareup.extra.CURRENCY"));
	}

	@Test
	public void backgroundChoiceShowsAtOnceAndOnEveryScreen() {
		ActivityController<? extends Activity> calc = openQuickCalc();
		Activity quick = calc.get();
		shadowOf(quick).clickMenuItem(R.id.options);
		Screens.inDialog(R.id.water_background).performClick();
		// The chosen drawable applies at once and the options dialog closes. The list screen
		// started next shows the same pixel, so the choice is stored as well as applied here.
		assertEquals(0xFFBFEFEF, pixel(quick.findViewById(R.id.quick_calc_background)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Activity list = Screens.start(new Intent(quick, VehicleExpense.class)).get();
		assertEquals(0xFFBFEFEF, pixel(list.findViewById(R.id.vehicle_exp_background)));
		shadowOf(list).clickMenuItem(R.id.options);
		Screens.inDialog(R.id.gray_background).performClick();
		// A choice made on the list screen reaches QuickCalc on its next resume, here as a plain
		// color.
		calc.pause().resume();
		assertEquals(0xFF888888, ((ColorDrawable) quick.findViewById(R.id.quick_calc_background)
				.getBackground()).getColor());
	}

	private static int pixel(View view) {
		return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void contactUsDropDownOpensStartsItsIntentsAndClosesWhenDraggedUp() throws Exception {
		Activity quick = openQuickCalc().get();
		View dropDown = quick.findViewById(R.id.contact_us_layout);
		// Opening the drop-down also shows the dimmed backdrop behind it.
		Screens.click(quick, R.id.contact_us_button);
		assertEquals(View.VISIBLE, dropDown.getVisibility());
		assertEquals(View.VISIBLE, quick.findViewById(R.id.smoke_out_background).getVisibility());

		String[] expected = {"http://www.vendor.example", "http://www.facebook.com/ExampleProductPage",
				"http://twitter.com/#!/ExampleProductPage", null,
				"market://details?id=com.lanvoro.myconsultant"};
		int[] buttons = {R.id.appfury, R.id.facebook, R.id.twitter, R.id.tell_a_friend, R.id.rate_the_app};
		// Each button starts one intent. The tell-a-friend intent carries a send intent in
		// EXTRA_INTENT, so that inner intent is checked instead of a link.
		for (int i = 0; i < buttons.length; i++) {
			Screens.click(quick, buttons[i]);
			Intent started = shadowOf(quick).getNextStartedActivity();
			if (expected[i] == null) {
				Intent email = started.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SEND, email.getAction());
			} else {
				assertEquals(expected[i], started.getDataString());
			}
		}

		// Released past 50 px it rolls up; caught and released short of that, it rolls back down.
		ContactUsDropDown rolling = (ContactUsDropDown) dropDown;
		// The first gesture moves 60 px up, past 50, and starts the roll up. The second catches it
		// and moves 30 px down, short of 50, so after a second of looper time it is back at y 0.
		rolling.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
		rolling.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 340, 0));
		rolling.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 340, 0));
		rolling.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		rolling.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 330, 0));
		rolling.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 330, 0));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rolling.getPosition().y);

		// A 300 px upward drag in 10 px steps, then one draw pass, leaves the drop-down and its
		// backdrop gone.
		dropDown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
		for (int y = 390; y >= 100; y -= 10)
			dropDown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		dropDown.draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));
		assertEquals(View.GONE, dropDown.getVisibility());
		assertEquals(View.GONE, quick.findViewById(R.id.smoke_out_background).getVisibility());
	}

	@Test
	public void lookupTaxOpensTheBrowser() {
		Activity quick = openQuickCalc().get();
		// The lookup menu item opens the tax lookup page through a view intent.
		shadowOf(quick).clickMenuItem(R.id.lookup_tax);
		Intent browser = shadowOf(quick).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.zip2tax.com/z2t_lookup.asp", browser.getDataString());
	}
}
