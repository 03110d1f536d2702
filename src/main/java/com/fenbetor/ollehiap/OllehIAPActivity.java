/*
 * Runs one in-app purchase through the billing SDK's own activity and reports the outcome to the
 * Unity scene. OllehIAPPlugin sets the static purchaseItemID and behaviourType, then starts this
 * activity. onCreate registers the listener and, in purchase mode, calls purchase with the paid or
 * free application ID. Each listener callback logs, may message the Unity object InAppPurchase,
 * and ends in FinishActivity, which returns RESULT_OK whatever the result.
 */
package com.fenbetor.ollehiap;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.kt.olleh.inapp.KTInAppActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.Response;
import com.fenbetor.support.UnitySupportPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class OllehIAPActivity extends KTInAppActivity
{
	public final static int OLLEH_IAP_NONE = 0;
	public final static int OLLEH_IAP_PURCHASE = 1;
	/**
	 * Static so the launcher can set the mode before this activity exists; a purchase success or
	 * any error resets it to OLLEH_IAP_NONE, so an old mode is not carried into the next launch.
	 */
	public static int behaviourType = OLLEH_IAP_NONE;
	public static String purchaseItemID;
	public static String itemStatusID;
	public static String useItemID;
	public final static String TAG = "OllehIAPActivity";
	public String applicationOllehID_Paid = "YOUR_OLLEH_APP_ID_PAID";
	public String applicationOllehID_Free = "YOUR_OLLEH_APP_ID_FREE";
	public ArrayAdapter<String> adapter;
	public ArrayList<String> DiTitle;
	public ArrayList<String> DiID;

	Bundle temp;
	Intent intent;

	public static Intent expectData;

	public static void onActivityResultFromThis(int requestCode, int resultCode, Intent data)
	{
		// Compares references, not contents: only the very Intent object held in expectData clears
		// it.
		if (expectData == data)
		{
			expectData = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		temp = new Bundle();
		intent = new Intent();

		// The result Intent carries data=1 and is built once here, so every FinishActivity call
		// returns this same object.
		temp.putInt("data", 1);
		intent.putExtras(temp);

		// init runs first so the listener is in place before DoStartActivityCommand calls
		// purchase.
		init(mInAppInformationListener);
		DoStartActivityCommand();
		Log.d(TAG, "onCreate called!!");
	}

	private void DoStartActivityCommand()
	{
		String applicationID;
		// A package name containing "free" selects the free application ID; any other name selects
		// the paid one.
		if (UnitySupportPlugin.instance().isPaidVersion())
		{
			applicationID = applicationOllehID_Paid;
		}
		else
		{
			applicationID = applicationOllehID_Free;
		}
		// Only OLLEH_IAP_PURCHASE starts a request; with OLLEH_IAP_NONE no purchase call is made.
		switch (behaviourType)
		{
		case OLLEH_IAP_PURCHASE:
			{
				purchase(applicationID, purchaseItemID);
				break;
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	OnInAppListener mInAppInformationListener = new OnInAppListener()
	{
		@Override
		public void OnResultPurchase(String tr_id, String app_id, String di_id)
		{
			Toast.makeText(getApplicationContext(), "결제 요청 완료", Toast.LENGTH_SHORT).show();
			Log.d(TAG, "OnResultPurchase : tr_id = " + tr_id + ", app_id = " + app_id + ", di_id = " + di_id);

			// Kept in OllehIAPPlugin's static fields so they can be read after this activity has
			// finished.
			OllehIAPPlugin.lastSuccess_tr_ID = tr_id;
			OllehIAPPlugin.lastSuccess_di_ID = di_id;

			// Unity receives the two IDs joined by a pipe, e.g. tr_id T1 and di_id D9 give
			// "T1|D9".
			UnityPlayer.UnitySendMessage("InAppPurchase", "OnPurchaseSuccess", tr_id + "|" + di_id);
			behaviourType = OLLEH_IAP_NONE;
			FinishActivity();
		}

		@Override
		public void OnResultAPI(String api, Response data)
		{
			Log.d(TAG, "OnResultAPI(" + api + ") : mCode = " + data.mCode + ", mReason = " + data.mReason + ", mTr_id = " + data.mTr_id);
			FinishActivity();
		}

		@Override
		public void OnError(String errorCode, String msg)
		{
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			Log.d(TAG, msg);
			// The failure goes to Unity only when a purchase was underway, as "errorCode|msg".
			if (behaviourType == OLLEH_IAP_PURCHASE)
			{
				UnityPlayer.UnitySendMessage("InAppPurchase", "OnPurchaseFailed", errorCode + "|" + msg);
			}

			behaviourType = OLLEH_IAP_NONE;
			FinishActivity();
		}

		@Override
		public void OnResultOLDAPI(String code, String message)
		{
			Toast.makeText(getApplicationContext(), code + " : " + message, Toast.LENGTH_SHORT).show();
			Log.d(TAG, code + " : " + message);
			FinishActivity();
		}

		@Override
		public void OnResultFileURL(String code, String url)
		{
			FinishActivity();
		}
	};

	void FinishActivity()
	{
		// RESULT_OK is returned on error paths too, so the caller cannot tell success from failure
		// by this result code alone.
		setResult(RESULT_OK, intent);
		finish();
	}
}
