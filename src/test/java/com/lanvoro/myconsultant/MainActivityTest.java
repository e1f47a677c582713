/*
 * Robolectric tests of the main menu. They cover the link to the quick calculator, the vehicle
 * log's trial and purchase routing, and the backup copy of the expense database. They also cover
 * the restore prompt that a missing database brings up on launch. Two helpers shorten the restore
 * countdown and poll the main looper while background work finishes. External storage is mounted
 * only part way through, so both prompt outcomes can be seen.
 */
package com.lanvoro.myconsultant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsMenuThatOpensQuickCalc() {
		ActivityController<? extends Activity> main = Screens.launch();
		assertTrue(main.get() instanceof MainActivity);
		Screens.click(main.get(), R.id.quick_calc_button);
		assertTrue(Screens.next(main).get() instanceof QuickCalc);
	}

	@Test
	public void vehicleLogGoesThroughTrialUsesLeftAndPurchase() {
		Activity main = Screens.launch().get();
		// A count of 0 shows the trial dialog, and using the trial opens the log with 10 uses
		// left.
		Screens.click(main, R.id.vehicle_expense_button);
		assertTrue(ShadowDialog.getLatestDialog() instanceof TrialPeriodDialog);
		Screens.inDialog(R.id.use_trial_button).performClick();
		assertEquals(VehicleExpense.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("You have 10 uses left", ShadowToast.getTextOfLatestToast());

		// A count of 1 skips the dialog: 10 - 1 = 9 uses left.
		Screens.click(main, R.id.vehicle_expense_button);
		assertEquals(VehicleExpense.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("You have 9 uses left", ShadowToast.getTextOfLatestToast());

		SharedPreferences prefs = main.getSharedPreferences("myConsultant", 0);
		prefs.edit().putInt("vehicleExpenseTrial", 10).commit();
		Screens.click(main, R.id.vehicle_expense_button);
		// At 10 the log still opens once, the toast reads 0 and the stored count becomes 11.
		assertEquals("You have 0 uses left", ShadowToast.getTextOfLatestToast());
		assertEquals(11, prefs.getInt("vehicleExpenseTrial", 0));
		// Drains the log's intent so that the next read sees only the purchase screen.
		shadowOf(main).getNextStartedActivity();
		Screens.click(main, R.id.vehicle_expense_button);
		assertEquals(InAppBillingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void trialDialogBuyNowOpensThePurchaseScreen() {
		Activity main = Screens.launch().get();
		Screens.click(main, R.id.vehicle_expense_button);
		Screens.inDialog(R.id.buy_now_button).performClick();
		assertEquals(InAppBillingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static AutoRestorePrompt countDownFromOne() {
		AutoRestorePrompt prompt = (AutoRestorePrompt) ShadowDialog.getLatestDialog();
		// Setting the private countdown to 1 makes it end after one tick instead of the full wait.
		ReflectionHelpers.setField(prompt, "mProgressStatus", 1);
		prompt.findViewById(R.id.auto_restore_ok_button).performClick();
		return prompt;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper between
		// checks so posted UI updates run.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void backupOnLeavingTheListIsRestoredOnAFreshStart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		VehicleExpDbAdapter db = new VehicleExpDbAdapter(app).open();
		db.createExpense(System.currentTimeMillis() - 60000, "d", "t", "trip", 1, 6, "5", "1", 0);
		db.close();
		// Pausing and stopping the log screen writes the backup copy, which must match the
		// database byte for byte.
		Screens.start(new Intent(app, VehicleExpense.class)).pause().stop();
		File database = app.getDatabasePath(VehicleExpDbAdapter.DATABASE_NAME);
		File backup = new File(Environment.getExternalStorageDirectory(),
				"Download/Android/data/com.lanvoro.myconsultant/databases/myConsultantDb");
		assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(backup.toPath()));

		// With the database gone, each new launch shows the restore prompt; cancel closes it and
		// restores nothing.
		app.deleteDatabase(VehicleExpDbAdapter.DATABASE_NAME);
		Screens.launch();
		Screens.inDialog(R.id.auto_restore_cancel_button).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(database.exists());

		Screens.launch();
		// Without mounted storage, the countdown ends on the shared-storage message, the prompt
		// stays open and nothing is copied back.
		final AutoRestorePrompt unmounted = countDownFromOne();
		waitFor(() -> Screens.text(unmounted, R.id.auto_restore_prompt_textveiw)
				.equals(app.getString(R.string.auto_restore_prompt_shared_2)));
		assertEquals(app.getString(R.string.auto_restore_prompt_shared_2),
				Screens.text(unmounted, R.id.auto_restore_prompt_textveiw));
		assertTrue(unmounted.isShowing());
		assertFalse(database.exists());

		// Once storage is mounted, running the countdown again and pressing OK restores the copy:
		// the prompt closes, the countdown reads 0 and the log shows the saved expense.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final AutoRestorePrompt mounted = countDownFromOne();
		mounted.findViewById(R.id.auto_restore_ok_button).performClick();
		waitFor(() -> !mounted.isShowing());
		assertFalse(mounted.isShowing());
		assertEquals("0", Screens.text(mounted, R.id.auto_restore_countdown));
		Activity list = Screens.start(new Intent(app, VehicleExpense.class)).get();
		assertEquals("5.00", Screens.text(list, R.id.total_miles));

		// Skip during the countdown cancels the restore.
		app.deleteDatabase(VehicleExpDbAdapter.DATABASE_NAME);
		Screens.launch();
		countDownFromOne().findViewById(R.id.auto_restore_cancel_button).performClick();
		// Waiting 1.5 s and idling gives any pending restore time to run; the file still missing
		// shows that cancel stopped it.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(database.exists());
	}

	@Test
	public void backupAndRestoreReportACopyThatFails() {
		VehicleExpDbAdapter db = new VehicleExpDbAdapter(RuntimeEnvironment.getApplication()).open();
		db.close();
		// A folder where the backup file belongs can be neither written nor read as the copy.
		new File(Environment.getExternalStorageDirectory(),
				"Download/Android/data/com.lanvoro.myconsultant/databases/myConsultantDb").mkdirs();
		// Backup and restore share one path, so a single directory there makes backupDb and
		// restoreDb each report false.
		assertFalse(db.backupDb());
		assertFalse(db.restoreDb());
	}
}
