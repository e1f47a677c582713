/*
 * Stand-in for the Square register API's line item (com.squareup.android.LineItem): a price in
 * cents with its currency and a description, made by its Builder.
 */
package com.squareup.android;

public final class LineItem {
	final int cents;
	final Currency currency;
	final String description;

	private LineItem(Builder builder) {
		cents = builder.cents;
		currency = builder.currency;
		description = builder.description;
	}

	public static final class Builder {
		private int cents;
		private Currency currency;
		private String description = "";

		public Builder price(int cents, Currency currency) {
			this.cents = cents;
			this.currency = currency;
			return this;
		}

		public Builder description(String description) {
			this.description = description;
			return this;
		}

		public LineItem build() {
			return new LineItem(this);
		}
	}
}
