/*
 * Drives the app's screens under Robolectric the way a user would. launch resolves the app's own
 * launcher intent, start builds and fully sets up the activity that an intent names, and next
 * follows the intent a screen just started while that screen is paused and stopped. click and
 * enter perform their clicks and then drain the main looper, so posted work has run before a test
 * asserts. Dialog lookups always go to the most recently shown dialog, so enter depends on the
 * field's click having opened its calculator dialog first.
 */
package com.lanvoro.myconsultant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts screens the way the app does: from the launcher, or from the intent a screen sent. */
final class Screens {
	private Screens() {
	}

	/**
	 * Asks the package manager for this package's launch intent, so the screen started is
	 * whichever activity the manifest marks as the launcher.
	 */
	static ActivityController<? extends Activity> launch() {
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	static ActivityController<? extends Activity> start(Intent intent) {
		try {
			// The intent must name an explicit component; its class is loaded by name and must be
			// an Activity subclass, or asSubclass throws ClassCastException.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() takes the activity through create, start, resume and visible, so callers get
			// a resumed screen with its views in place.
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			// Turns a missing class into an AssertionError, so the test fails without callers
			// handling a checked exception.
			throw new AssertionError(e);
		}
	}

	/** The screen that from started last, opened while from stops. */
	static ActivityController<? extends Activity> next(ActivityController<? extends Activity> from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started screen
		// can be followed once.
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		// The caller is paused and stopped as the system would do when a new screen covers it.
		from.pause().stop();
		return start(intent);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Running the looper's pending messages makes the click's effects visible to the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the amounts into the field's calculator, "+" between them, then Enter. */
	static void enter(Activity activity, int fieldId, String... amounts) {
		click(activity, fieldId);
		for (int i = 0; i < amounts.length; i++) {
			((TextView) inDialog(R.id.calc_entry)).setText(amounts[i]);
			// Every amount but the last is followed by the add button and the last by Enter; for
			// "10", "2.75" that is set 10, add, set 2.75, enter.
			inDialog(i < amounts.length - 1 ? R.id.calc_add_button : R.id.calc_enter_button).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static View inDialog(int id) {
		// Looks only at the latest dialog, so the lookup finds views in whichever dialog opened
		// last.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.findViewById(id);
	}
}
