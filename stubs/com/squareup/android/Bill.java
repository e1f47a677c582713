/*
 * Stand-in for the Square register API's bill (com.squareup.android.Bill): the line items that
 * the register app is asked to charge.
 */
package com.squareup.android;

import java.util.Arrays;
import java.util.List;

public final class Bill {
	final List<LineItem> items;

	private Bill(List<LineItem> items) {
		this.items = items;
	}

	public static Bill containing(LineItem... items) {
		return new Bill(Arrays.asList(items));
	}
}
