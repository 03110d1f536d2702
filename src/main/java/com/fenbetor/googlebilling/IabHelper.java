/*
 * Runs one billing session against the Play Store's IInAppBillingService, always at API version 3
 * and item type "inapp". startSetup binds the service and tells its listener whether inapp billing
 * is supported. Every other call uses the bound mService, so those calls must come after a
 * successful setup. A purchase spans two calls: launchPurchaseFlow stores the request code and
 * listener, and handleActivityResult, fed from the activity's onActivityResult, uses them up.
 * Inventory queries and consumes run on new threads and post their listener calls to the main
 * looper through mHandler. dispose unbinds the service and clears the session.
 */
package com.fenbetor.googlebilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Google Play in-app billing (version 3) through the Play Store's billing service: binds it, checks
 * "inapp" support, buys through its buy intent, lists the owned items and consumes them.
 * Signatures are not verified here (the public key is empty; the game's server checks them).
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The helper's own codes are negative, so they cannot be confused with the service codes
	 * above.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;

	static final String TAG = "IabHelper";
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context mContext;
	boolean mDebug;
	IInAppBillingService mService;
	ServiceConnection mConnection;
	/**
	 * Tied to the main looper whichever thread builds the helper, so the worker threads' listener
	 * calls always run on the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * mRequestCode and mPurchaseListener are kept between launchPurchaseFlow and
	 * handleActivityResult. A null listener means no purchase is pending.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	// base64PublicKey would verify the purchase signatures; they are not verified here (see above).
	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, which outlives any activity, for binding and for the
		// package name sent with every call.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebug = enable;
	}

	void logDebug(String msg) {
		if (mDebug) Log.d(TAG, msg);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When nothing answers the BIND intent, setup fails at once on the calling thread with
		// code 3. Nothing is bound and mConnection stays null.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		mConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					// The service answers 0 when version 3 inapp billing works. Any other answer,
					// or -1001 after a RemoteException, is passed on as the failure.
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing v3 not supported."));
			}

			public void onServiceDisconnected(ComponentName name) {
				// Clears the binder. Calls made before the next connection find mService null, and
				// nothing here rebinds.
				mService = null;
			}
		};
		// BIND_AUTO_CREATE starts the service if it is not running. The answer arrives later in
		// onServiceConnected, on the main thread.
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		logDebug("Buying " + sku);
		try {
			// The answer Bundle holds RESPONSE_CODE and, when that is 0, a PendingIntent under
			// BUY_INTENT. The payload travels with the purchase and comes back in its JSON as
			// developerPayload.
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = buy.getInt(RESPONSE_CODE);
			// This is a refusal before any screen opens, such as response 7 in GoogleIAPPluginTest
			// after store.own. The listener hears at once and no state is stored.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			// These are stored before the launch, because the later result can only be matched by
			// this request code.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// The fill-in intent is empty and flagsMask, flagsValues and extraFlags are all 0. The
			// outcome returns through the activity's onActivityResult with requestCode.
			act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			// The listener is not kept, so a late result carrying this request code is ignored.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start the purchase: " + e), null);
		}
	}

	// The buy intent's answer: RESULT_OK with the purchase data and signature, else cancelled or failed.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false tells the caller the result is not a billing result: either the code
		// differs or no purchase is pending.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The field is cleared before the listener runs, so each purchase reports only once even
		// if the result arrives twice.
		mPurchaseListener = null;
		// Without data, the code comes from resultCode: RESULT_OK gives -1002, and any other value
		// gives 0, which the next line turns into 1. With data, a missing RESPONSE_CODE counts as
		// 0.
		int response = data != null ? data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
				: resultCode == Activity.RESULT_OK ? IABHELPER_BAD_RESPONSE : BILLING_RESPONSE_RESULT_OK;
		// A success code together with a non-OK resultCode means the screen was left. For example,
		// resultCode RESULT_CANCELED with no data becomes response 1, the user cancel.
		if (response == BILLING_RESPONSE_RESULT_OK && resultCode != Activity.RESULT_OK) response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed."), null);
			return true;
		}
		try {
			// Purchase JSON that is malformed, or lacks productId or purchaseToken, ends in the
			// catch below with -1002.
			Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase successful."), purchase);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
		}
		return true;
	}

	// querySkuDetails: GoogleIAPPlugin asks for none, so only the owned items are queried.
	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		// Each query gets a new thread, which keeps the blocking service calls off the caller's
		// thread.
		new Thread(new Runnable() {
			public void run() {
				// The worker fills this inventory and hands it over only through the post, after
				// it has finished writing.
				final Inventory inventory = new Inventory();
				final IabResult result = queryPurchases(inventory);
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	IabResult queryPurchases(Inventory inventory) {
		// A null token asks for the first page. Each answer's INAPP_CONTINUATION_TOKEN asks for
		// the next page, until an answer has none. For example, a first page with a token and a
		// second without take two calls, and both pages' items land in inventory.
		String token = null;
		try {
			do {
				Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
				int response = owned.getInt(RESPONSE_CODE);
				// An error on any page ends the query. Items from earlier pages stay in the
				// inventory, but the result reports the failure.
				if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error querying owned items.");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists run in parallel: the signature at index i belongs to the purchase
				// data at index i.
				for (int i = 0; i < data.size(); i++) inventory.mPurchases.add(new Purchase(data.get(i), signatures.get(i)));
				token = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (token != null);
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying owned items.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data in owned items.");
		}
		logDebug("Owned items: " + inventory.mPurchases.size());
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					// Consuming goes by purchase token, not by SKU. The SKU only names the item in
					// the result message.
					response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	public void dispose() {
		// mConnection is null when setup found no service or dispose already ran, so nothing is
		// unbound in those cases.
		if (mConnection != null) mContext.unbindService(mConnection);
		mConnection = null;
		mService = null;
		mPurchaseListener = null;
	}
}
