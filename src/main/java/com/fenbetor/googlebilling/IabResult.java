/*
 * Wraps one billing outcome for the listeners. Only response 0 is success, so a user cancel (1)
 * and every negative helper code count as failures.
 */
package com.fenbetor.googlebilling;

/**
 * The outcome of an IabHelper call: the billing service's response code (or one of IabHelper's own,
 * negative) and a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		// For example: "IabResult: Purchase not completed. (response 1)". GoogleIAPPlugin passes
		// this text on to Unity.
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
