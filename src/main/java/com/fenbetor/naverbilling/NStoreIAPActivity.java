/*
 * Short-lived Activity that runs one Naver store in-app payment and reports the outcome to the
 * Unity object "InAppPurchase". NStoreIAPPlugin fills the static purchaseItemID, itemPrice and
 * behaviourType before starting it. onCreate initializes the SDK and requests the payment when
 * behaviourType is NSTORE_IAP_PURCHASE. The SDK then calls one of the overridden callbacks:
 * completion, cancellation and error each send a Unity message and finish with RESULT_OK.
 */
package com.fenbetor.naverbilling;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NStoreIAPActivity extends NIAPActivity 
{
	public static int behaviourType = 0;
	Bundle extra;
	static final String APP_CODE = "YOUR_APP_CODE";
	static final String IAP_KEY = "YOUR_IAP_KEY";

	public static String DELIMITER = "(*^o^*)";
	Intent intent;
	
	public static String purchaseItemID;
	public static int itemPrice;
	public static final int NSTORE_IAP_NONE			= 0;
	public static final int NSTORE_IAP_PURCHASE 		= 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		initialize(APP_CODE, IAP_KEY);

		// The result intent carries data=1 and is returned by FinishActivity on every path,
		// whether or not the payment succeeded.
		extra = new Bundle();
		intent = new Intent();
		extra.putInt("data", 1);
		intent.putExtras(extra);
		
		Log.d("NaverIAPActivity", "onCreate called!!");
		DoStartActivityCommand();
	}


	private void DoStartActivityCommand()
	{
		// Any other behaviourType issues no payment request.
		if( behaviourType == NSTORE_IAP_PURCHASE )
		{
			requestPayment(purchaseItemID, itemPrice, "extra");
		}
	}
	
	void SendToUnity(String functionName, NIAPResult result)
	{
		// Four fields, each followed by DELIMITER: values A, B, C, D give
		// "A(*^o^*)B(*^o^*)C(*^o^*)D(*^o^*)".
		String value = result.getRequestType().toString() + 
				DELIMITER + result.getResultType().toString() + 
				DELIMITER + result.getResult() + 
				DELIMITER + result.getExtraValue() + DELIMITER;
		
		UnityPlayer.UnitySendMessage("InAppPurchase", functionName, value);
	}



	/**
	 * 결제 완료시 콜백 함수
	 */
	@Override
	public void onPaymentCompleted(NIAPResult paramNIAPResult) 
	{
		// Stays empty if the result or its receipt is not valid JSON; Unity still receives a
		// success message, sent as "||" with no product code.
		String productId = "";
		try {
			JSONObject json = new JSONObject(paramNIAPResult.getResult());

			JSONObject receiptJSON = json.getJSONObject("receipt");

			productId = receiptJSON.getString("productCode");

			JSONObject signatureJSON = new JSONObject(paramNIAPResult.getExtraValue());
			signatureJSON.getString("signature");

		} catch (JSONException e) {
			// continue parsing...
		}

		UnityPlayer.UnitySendMessage("InAppPurchase", "OnPurchaseSuccess", "||" + productId);

		FinishActivity();
	}

	/**
	 * productCodes로 상품정보 요청시 콜백 함수
	 */
	@Override
	public void onReceivedProductInfos(NIAPResult paramNIAPResult) 
	{
	}

	/**
	 * 결제 요청 후 콜백 함수
	 */
	@Override
	public void onReceivedPaymentSeq(NIAPResult paramNIAPResult) {
		SendToUnity("onNaverReceivedPaymentSeq", paramNIAPResult);
	}

	/**
	 * 영수증 수신시 콜백 함수
	 */
	@Override
	public void onReceivedReceipt(NIAPResult paramNIAPResult) {
	}

	/**
	 * 결제 취소시 콜백 함수
	 */
	@Override
	public void onPaymentCanceled(NIAPResult paramNIAPResult) {
		UnityPlayer.UnitySendMessage("InAppPurchase", "OnPurchaseFailed", paramNIAPResult.getResultType().toString());
		FinishActivity();
	}

	/**
	 * 결제 또는 결제 요청 과정에서 에러 발생시 콜백 함수
	 */
	@Override
	public void onError(NIAPResult paramNIAPResult) 
	{
		String nsRequestDesc = "";
		String errorCode = "";
		String errorMessage = "";
		if (paramNIAPResult != null) 
		{
			nsRequestDesc = paramNIAPResult.getRequestType().getDesc();
			try 
			{
				JSONObject resultJson = new JSONObject(paramNIAPResult.getResult());
				errorCode = resultJson.getString("code");
				errorMessage = resultJson.getString("message");
			} catch (Exception e) 
			{

			}
		}
		
		String toastText = "requestDesc : " + nsRequestDesc + ",\nerrorCode : " + errorCode + ",\nerrorMessage " + errorMessage;
		
		// Only a purchase sends OnPurchaseFailed and resets behaviourType to NSTORE_IAP_NONE; for
		// other values the error is only shown and logged.
		switch(behaviourType)
		{
		case NSTORE_IAP_PURCHASE:
			UnityPlayer.UnitySendMessage("InAppPurchase", "OnPurchaseFailed", errorCode + "|" + errorMessage);
			behaviourType = NSTORE_IAP_NONE;
			break;
		}
		
		printErrorResult(paramNIAPResult);
		
		FinishActivity();
	}

	/**
	 * Shows a toast only when a result exists. When the result is not JSON with code and message,
	 * the code falls back to ERS999 and the message keeps its preset text.
	 */
	private void printErrorResult(NIAPResult paramNIAPResult) 
	{
		String nsRequestDesc = "";
		String errorCode = "";
		String errorMessage = "";
		if (paramNIAPResult != null) 
		{
			nsRequestDesc = paramNIAPResult.getRequestType().getDesc();
			errorMessage = "\ufffd\ufffd\ufffd\ufffd\ufffd\ub17f\ub497 \ufffd\u317b\uca9f\u5a9b\ufffd\u8adb\uc496\uae6e\ufffd\uc10f\ufffd\ufffd\ub4ec\ub572\ufffd\ufffd";
			try 
			{
				JSONObject resultJson = new JSONObject(paramNIAPResult.getResult());
				errorCode = resultJson.getString("code");
				errorMessage = resultJson.getString("message");
			} catch (Exception e) 
			{
				errorCode = "ERS999";
			}
			
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
		
		Log.d("NIAP_SAMPLE", "requestDesc : " + nsRequestDesc + ",\nerrorCode : " + errorCode + ",\nerrorMessage " + errorMessage);
	}
	
	void FinishActivity()
	{
		// RESULT_OK is returned whatever the outcome; the outcome itself reaches Unity through
		// UnitySendMessage.
		setResult(RESULT_OK, intent);
		finish();
	}
}
