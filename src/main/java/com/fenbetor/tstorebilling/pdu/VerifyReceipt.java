/*
 * Holds the receipt check's answer as Gson reads it. Fields missing from the JSON stay 0 or null.
 */
package com.fenbetor.tstorebilling.pdu;

public class VerifyReceipt {

	public int status;
	public String detail;
	public String message;
}
