/*
 * Launches a purchase from the host activity and keeps the IDs of the last successful transaction,
 * which OllehIAPActivity writes. Create must run first, because it stores the activity that
 * TryPurchase launches from.
 */
package com.fenbetor.ollehiap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OllehIAPPlugin
{
	private static OllehIAPPlugin m_instance = null;
	private static Activity m_activity = null;
	private static Bundle m_savedInstanceState = null;

	public static int lastSuccess_remain_use_count;
	public static String lastSuccess_tr_ID;
	public static String lastSuccess_di_ID;
	public static String[] usableList;

	public static void Create(Activity root, Bundle savedInstanceState)
	{
		m_activity = root;
		m_savedInstanceState = savedInstanceState;
		if (m_instance == null)
		{
			m_instance = new OllehIAPPlugin();
		}
	}

	public static OllehIAPPlugin instance()
	{
		return m_instance;
	}

	/**
	 * Sets the activity's static item ID and purchase mode before launching it with request code
	 * 0; returns true whenever startActivityForResult doesn't throw.
	 */
	public boolean TryPurchase(String purchaseItemID_)
	{
		OllehIAPActivity.purchaseItemID = purchaseItemID_;
		Intent intent = new Intent();
		intent.setClass(m_activity.getApplicationContext(), OllehIAPActivity.class);
		OllehIAPActivity.behaviourType = OllehIAPActivity.OLLEH_IAP_PURCHASE;
		m_activity.startActivityForResult(intent, 0);
		return true;
	}
}
