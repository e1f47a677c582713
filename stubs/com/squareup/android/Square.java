/*
 * Stand-in for the Square register API (com.squareup.android.Square), which can't be had here.
 * It hands a bill to the Square register app on the device by an intent, asks the
 * PackageManager whether that app is installed, and opens its market page to install it.
 */
package com.squareup.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class Square {
	private static final String REGISTER_PACKAGE = "com.squareup";
	private static final String ACTION_CHARGE = "com.squareup.action.CHARGE";
	private static final String EXTRA_TOTAL_CENTS = "com.squareup.extra.TOTAL_CENTS";
	private static final String EXTRA_CURRENCY = "com.squareup.extra.CURRENCY";
	private static final String EXTRA_DESCRIPTION = "com.squareup.extra.DESCRIPTION";

	public enum InstallationStatus {
		AVAILABLE, NOT_INSTALLED
	}

	private final Context mContext;

	public Square(Context context) {
		mContext = context;
	}

	public InstallationStatus installationStatus() {
		try {
			mContext.getPackageManager().getPackageInfo(REGISTER_PACKAGE, 0);
			return InstallationStatus.AVAILABLE;
		} catch (PackageManager.NameNotFoundException e) {
			return InstallationStatus.NOT_INSTALLED;
		}
	}

	public void requestInstallation() {
		mContext.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + REGISTER_PACKAGE)));
	}

	public void squareUp(Bill bill) {
		int cents = 0;
		StringBuilder description = new StringBuilder();
		Currency currency = Currency.USD;
		for (LineItem item : bill.items) {
			cents += item.cents;
			currency = item.currency;
			description.append(item.description);
		}
		Intent intent = new Intent(ACTION_CHARGE).setPackage(REGISTER_PACKAGE);
		intent.putExtra(EXTRA_TOTAL_CENTS, cents);
		intent.putExtra(EXTRA_CURRENCY, currency.name());
		intent.putExtra(EXTRA_DESCRIPTION, description.toString());
		mContext.startActivity(intent);
	}
}
