package com.kt.olleh.inapp.net;

/**
 * Stand-in of olleh market's API response: code, reason and transaction id.
 */
public class Response
{
	public String mCode;
	public String mReason;
	public String mTr_id;
}
