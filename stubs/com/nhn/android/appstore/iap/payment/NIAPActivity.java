package com.nhn.android.appstore.iap.payment;

import android.app.Activity;

import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.result.NIAPResult.RequestType;
import com.nhn.android.appstore.iap.result.NIAPResult.ResultType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of Naver App Store's in-app payment activity (not served by any registry): a payment
 * with no positive price is an error; otherwise it is cancelled unless a test sets sell, when the
 * payment sequence comes first and then completion with a receipt naming the product code.
 */
public abstract class NIAPActivity extends Activity
{
	/** Set by tests only: the user pays. */
	public static boolean sell;
	private static int lastPaymentSeq;

	private String appCode;
	private String iapKey;

	public void initialize(String appCode, String iapKey)
	{
		this.appCode = appCode;
		this.iapKey = iapKey;
	}

	public void requestPayment(String productCode, int price, String extra)
	{
		try
		{
			if (price <= 0)
			{
				onError(new NIAPResult(RequestType.PAYMENT, ResultType.ERROR,
						new JSONObject().put("code", "ERS001").put("message", "invalid price").toString(), null));
			}
			else if (!sell)
			{
				onPaymentCanceled(new NIAPResult(RequestType.PAYMENT, ResultType.CANCELED, null, extra));
			}
			else
			{
				String seq = String.valueOf(++lastPaymentSeq);
				onReceivedPaymentSeq(new NIAPResult(RequestType.PAYMENT, ResultType.SUCCESS,
						new JSONObject().put("paymentSeq", seq).toString(), extra));
				String receipt = new JSONObject().put("paymentSeq", seq).put("appCode", appCode)
						.put("productCode", productCode).put("price", price).toString();
				String signature = Integer.toHexString((receipt + iapKey).hashCode());
				onPaymentCompleted(new NIAPResult(RequestType.PAYMENT, ResultType.SUCCESS,
						"{\"receipt\":" + receipt + "}", new JSONObject().put("signature", signature).toString()));
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public abstract void onPaymentCompleted(NIAPResult result);
	public abstract void onReceivedProductInfos(NIAPResult result);
	public abstract void onReceivedPaymentSeq(NIAPResult result);
	public abstract void onReceivedReceipt(NIAPResult result);
	public abstract void onPaymentCanceled(NIAPResult result);
	public abstract void onError(NIAPResult result);
}
