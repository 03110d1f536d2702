/*
 * Collects the purchases IabHelper.queryPurchases adds across all pages. getAllPurchases returns
 * the live list, not a copy.
 */
package com.fenbetor.googlebilling;

import java.util.ArrayList;
import java.util.List;

/**
 * The items the user owns, as the billing service lists them.
 */
public class Inventory {
	List<Purchase> mPurchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}
}
