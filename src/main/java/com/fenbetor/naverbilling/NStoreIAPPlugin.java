/*
 * Singleton entry point that launches NStoreIAPActivity for a purchase; Create must be called with
 * the host Activity before instance() or any method is used.
 */
package com.fenbetor.naverbilling;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

public class NStoreIAPPlugin {	
	private static NStoreIAPPlugin m_instance = null;
	private static Activity m_activity = null;
	private static Bundle m_savedInstanceState = null;
	
	public static void Create(Activity root, Bundle savedInstanceState)
	{
		m_activity = root;
		m_savedInstanceState = savedInstanceState;

		if(m_instance == null)
			m_instance = new NStoreIAPPlugin();
	}
	
	public static NStoreIAPPlugin instance()
	{
		return m_instance;
	}
	
	
	/**
	 * Returns true if any installed package name contains the Naver store package prefix.
	 */
	boolean checkNStoreApp()
	{
		boolean isAppInstalled = false; 
		PackageManager pm = m_activity.getPackageManager();
		List<ApplicationInfo> appList = pm.getInstalledApplications(0);

		int nSize = appList.size();
		for (int i = 0; i < nSize; i++)
		{
			ApplicationInfo app = appList.get(i);
			if (app.packageName.indexOf("com.nhn.android.appstore") != -1) 
			{
				isAppInstalled = true;
				break;
			}
		}
		
		return isAppInstalled;
	}
	
	
	/**
	 * Passes the product through static fields on NStoreIAPActivity, because the launch intent
	 * carries no extras. It always returns true, since the outcome arrives later through Unity
	 * messages.
	 */
	public boolean TryPurchase(String productID, int productPrice)
	{
		NStoreIAPActivity.purchaseItemID 	= productID;
		NStoreIAPActivity.itemPrice = productPrice;
		
		Intent intent = new Intent();
		intent.setClass(m_activity.getApplicationContext(), NStoreIAPActivity.class);
		NStoreIAPActivity.behaviourType = NStoreIAPActivity.NSTORE_IAP_PURCHASE;
		m_activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
}
