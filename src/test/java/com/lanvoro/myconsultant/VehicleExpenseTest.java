/*
 * End-to-end tests for the vehicle expense list and its edit and date-range screens under
 * Robolectric. Each test opens the list directly, drives the next screen through Screens, and then
 * returnTo feeds the finished screen back to the list as a RESULT_OK result and brings the list
 * back to the front before rows and totals are checked. Some tests store rows directly with
 * addExpense, so that dates and row order are fixed. Totals are compared as the formatted text on
 * screen, with two decimals and the locale's separator.
 */
package com.lanvoro.myconsultant;

import static com.lanvoro.myconsultant.Screens.enter;
import static com.lanvoro.myconsultant.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class VehicleExpenseTest {

	private ActivityController<? extends Activity> openList() {
		// Starts the list by an explicit intent instead of the launcher.
		return Screens.start(new Intent(RuntimeEnvironment.getApplication(), VehicleExpense.class));
	}

	/** Follows the screen that list started for a result, and brings list back when it finishes. */
	private void returnTo(ActivityController<? extends Activity> list, Activity finished) {
		// The screen must have closed itself after its save or set button, or it would still be on
		// top.
		assertTrue(finished.isFinishing());
		// The finished screen was built from the exact intent the list started, so receiveResult
		// can match that intent to the list's request; no result data is passed.
		shadowOf(list.get()).receiveResult(finished.getIntent(), Activity.RESULT_OK, null);
		// Gives the list the callbacks it receives when it comes back to the front.
		list.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addedExpenseIsListedWithTheTotals() {
		ActivityController<? extends Activity> list = openList();
		Screens.click(list.get(), R.id.new_vehicle_exp_button);
		ActivityController<? extends Activity> editing = Screens.next(list);
		Activity edit = editing.get();
		Screens.click(edit, R.id.date_entry);
		// Today at 00:00 keeps the new expense inside the list's default Year to Date range.
		Calendar today = Calendar.getInstance();
		((DatePicker) Screens.inDialog(R.id.enter_date_picker)).updateDate(today.get(Calendar.YEAR),
				today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		((TimePicker) Screens.inDialog(R.id.enter_time_picker)).setCurrentHour(0);
		((TimePicker) Screens.inDialog(R.id.enter_time_picker)).setCurrentMinute(0);
		Screens.inDialog(R.id.set_date_time_button).performClick();
		enter(edit, R.id.start_mile_entry, "100");
		enter(edit, R.id.end_mile_entry, "150.5");
		// Miles driven is end minus start: 150.5 - 100 = 50.5, shown as "50.50".
		assertEquals("50.50", text(edit, R.id.miles_driven_entry));
		// Two amounts joined by add: 10 + 2.75 = 12.75, which later shows up as the list's total
		// amount.
		enter(edit, R.id.fees_entry, "10", "2.75");
		((EditText) edit.findViewById(R.id.purpose_entry)).setText("Client visit");
		// Back from another app, what was typed is still there.
		editing.pause().stop().restart().start().resume();
		// The date text is read back from the screen, so the row check doesn't depend on the date
		// format.
		String date = text(edit, R.id.date_entry);
		Screens.click(edit, R.id.save_button1);
		returnTo(list, edit);

		ListView rows = ((VehicleExpense) list.get()).getListView();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(date, text(rows.getChildAt(0), R.id.date));
		assertEquals("Client visit", text(rows.getChildAt(0), R.id.description));
		assertEquals("50.50", text(list.get(), R.id.total_miles));
		assertEquals("12.75", text(list.get(), R.id.total_amount));
	}

	/** Stores an expense as the edit screen does, yearsAgo years before today at 00:minute. */
	private static void addExpense(int yearsAgo, int minute, String description, String miles, String amount) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.YEAR, -yearsAgo);
		date.set(Calendar.HOUR_OF_DAY, 0);
		// The minute decides the order of rows stored on the same day: the row at minute 1 comes
		// before the row at minute 0 in the list and in the export.
		date.set(Calendar.MINUTE, minute);
		VehicleExpDbAdapter db = new VehicleExpDbAdapter(RuntimeEnvironment.getApplication()).open();
		db.createExpense(date.getTimeInMillis(), "d" + yearsAgo, "t", description, 10, 20, miles, amount, 0);
		db.close();
	}

	private static int shown(ActivityController<? extends Activity> list) {
		return ((VehicleExpense) list.get()).getListView().getAdapter().getCount();
	}

	@Test
	public void editAndDeleteFromTheListUpdateTheTotals() {
		addExpense(0, 1, "first", "10", "1.50");
		addExpense(0, 0, "second", "20", "2.50");
		ActivityController<? extends Activity> list = openList();
		ListView rows = ((VehicleExpense) list.get()).getListView();
		// Row 0 is "first", since its minute 1 is later than the minute 0 of "second".
		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		Activity edit = Screens.next(list).get();
		assertEquals("first", ((EditText) edit.findViewById(R.id.purpose_entry)).getText().toString());
		// Fees of 4 replace the 1.50, so the totals become 4 + 2.50 = 6.50 and 10 + 20 = 30.00
		// miles.
		enter(edit, R.id.fees_entry, "4");
		Screens.click(edit, R.id.save_button1);
		returnTo(list, edit);
		assertEquals("30.00", text(list.get(), R.id.total_miles));
		assertEquals("6.50", text(list.get(), R.id.total_amount));

		list.get().openContextMenu(rows.getChildAt(0));
		// The first context-menu item removes "first", which leaves 20.00 miles and 2.50.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown(list));
		assertEquals("20.00", text(list.get(), R.id.total_miles));
		assertEquals("2.50", text(list.get(), R.id.total_amount));
	}

	/**
	 * Opens the date selector from the list and presses one range button. For a custom range, it
	 * confirms a Jan 1 to Dec 31 range of the year two years back in the dialog, since Calendar
	 * months count from 0. The selector's own set button then closes it and returns to the list.
	 */
	private void pickRange(ActivityController<? extends Activity> list, int buttonId) {
		Screens.click(list.get(), R.id.date_selector);
		Activity selector = Screens.next(list).get();
		Screens.click(selector, buttonId);
		if (buttonId == R.id.custom_range_button) {
			int twoYearsAgo = Calendar.getInstance().get(Calendar.YEAR) - 2;
			((DatePicker) Screens.inDialog(R.id.start_date_picker)).updateDate(twoYearsAgo, 0, 1);
			((DatePicker) Screens.inDialog(R.id.end_date_picker)).updateDate(twoYearsAgo, 11, 31);
			Screens.inDialog(R.id.set_date_button).performClick();
		}
		Screens.click(selector, R.id.set_date_button);
		returnTo(list, selector);
	}

	@Test
	public void dateRangePicksTheExpensesShown() {
		addExpense(0, 0, "this year", "1", "1");
		addExpense(1, 0, "last year", "2", "2");
		addExpense(2, 0, "two years ago", "4", "4");
		ActivityController<? extends Activity> list = openList();
		// Only this year's row falls inside the default Year to Date range.
		assertEquals(1, shown(list));
		assertEquals("Year to Date", text(list.get(), R.id.date_selector));
		pickRange(list, R.id.last_year_button);
		assertEquals("2.00", text(list.get(), R.id.total_miles));
		pickRange(list, R.id.all_expenses_button);
		// All expenses adds every row: 1 + 2 + 4 = 7.00.
		assertEquals("7.00", text(list.get(), R.id.total_miles));
		pickRange(list, R.id.custom_range_button);
		// Only the row from two years ago lies inside that custom year.
		assertEquals("4.00", text(list.get(), R.id.total_miles));
		assertEquals("two years ago", text(((VehicleExpense) list.get()).getListView().getChildAt(0),
				R.id.description));
	}

	@Test
	@Config(qualifiers = "de")
	public void odometerAndFeesAreStoredRightWhereCommaIsTheDecimalSeparator() {
		ActivityController<? extends Activity> list = openList();
		Screens.click(list.get(), R.id.new_vehicle_exp_button);
		Activity edit = Screens.next(list).get();
		enter(edit, R.id.start_mile_entry, "1000");
		enter(edit, R.id.end_mile_entry, "1250.5");
		enter(edit, R.id.fees_entry, "12.75");
		// Amounts are typed with a dot and the edit screen shows 1250.5 - 1000 as "250.50", while
		// under this locale the list totals show a comma.
		assertEquals("250.50", text(edit, R.id.miles_driven_entry));
		Screens.click(edit, R.id.save_button1);
		returnTo(list, edit);
		assertEquals("250,50", text(list.get(), R.id.total_miles));
		assertEquals("12,75", text(list.get(), R.id.total_amount));
	}

	@Test
	public void exportWritesShownExpensesToCsvAndAttachesItToAnEmail() throws Exception {
		// With nothing to export, the user is told and no email opens.
		Activity empty = openList().get();
		shadowOf(empty).clickMenuItem(R.id.export_db);
		assertEquals("The expenses could not be exported", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(empty).getNextStartedActivity());

		addExpense(0, 1, "first", "10", "1234.50");
		addExpense(0, 0, "second", "20", "2.50");
		ActivityController<? extends Activity> list = openList();
		list.pause().stop().restart().start().resume();
		shadowOf(list.get()).clickMenuItem(R.id.export_db);

		// The export file is expected at this path under external storage.
		File csv = new File(Environment.getExternalStorageDirectory(),
				"Download/Android/data/com.lanvoro.myconsultant/databases/myConsultant_Vehicle_expenses.csv");
		// Expected rows: a header, one row per expense in list order, a dash separator, and
		// totals. Miles add up to 10 + 20 = 30.00 and amounts to 1234.50 + 2.50 = 1,237.00, with a
		// grouping comma.
		assertEquals(Arrays.asList(
				"\"date\",\"time\",\"description\",\"start_mile\",\"end_mile\",\"miles\",\"amount\"",
				"\"d0\",\"t\",\"first\",\"10\",\"20\",\"10\",\"1234.50\"",
				"\"d0\",\"t\",\"second\",\"10\",\"20\",\"20\",\"2.50\"",
				"\"-\",\"-\",\"-\",\"-\",\"-\",\"-\",\"-\"",
				"\"Totals\",\" \",\" \",\" \",\" \",\"30.00\",\"1,237.00\""),
				Files.readAllLines(csv.toPath()));
		// The started intent carries the send intent in EXTRA_INTENT, in the way a chooser intent
		// does.
		Intent email = shadowOf(list.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The attachment is a file URI pointing at the same CSV.
		assertEquals(Uri.fromFile(csv), email.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void irsLinkOpensTheBrowserFromListAndEditScreen() {
		ActivityController<? extends Activity> list = openList();
		// Both screens offer this menu item and open the same address in a view intent.
		shadowOf(list.get()).clickMenuItem(R.id.irs_website);
		assertEquals("http://www.irs.gov/taxtopics/tc510.html",
				shadowOf(list.get()).getNextStartedActivity().getDataString());
		Screens.click(list.get(), R.id.new_vehicle_exp_button);
		Activity edit = Screens.next(list).get();
		shadowOf(edit).clickMenuItem(R.id.irs_website);
		assertEquals("http://www.irs.gov/taxtopics/tc510.html",
				shadowOf(edit).getNextStartedActivity().getDataString());
	}
}
