/*
 * Stand-in for the Square register API's currency (com.squareup.android.Currency).
 */
package com.squareup.android;

public enum Currency {
	USD
}
