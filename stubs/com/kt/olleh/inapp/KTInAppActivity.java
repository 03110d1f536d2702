package com.kt.olleh.inapp;

import android.app.Activity;

/**
 * Stand-in of olleh market's in-app activity (not served by any registry): a purchase answers
 * OnError unless a test sets sell, when it answers OnResultPurchase with a new transaction id.
 */
public class KTInAppActivity extends Activity
{
	public static final String ERROR_CANCELED = "E001";

	/** Set by tests only: the user pays. */
	public static boolean sell;
	private static int lastTransaction;

	private OnInAppListener listener;

	public void init(OnInAppListener listener)
	{
		this.listener = listener;
	}

	public void purchase(String appId, String diId)
	{
		if (sell)
			listener.OnResultPurchase("TR" + (++lastTransaction), appId, diId);
		else
			listener.OnError(ERROR_CANCELED, "purchase canceled");
	}
}
