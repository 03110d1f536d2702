/*
 * Launches LGUStoreIAPActivity from the host activity to run one purchase or item-use request.
 * Each Try method writes the item ID and operation code into the activity's static fields before
 * starting it, because the activity reads them in onCreate. Results reach Unity from that
 * activity, and the Try methods return true immediately. Create must run first to set m_activity.
 */
package com.fenbetor.lguiap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

public class LGUStoreIAPPlugin {

	private static LGUStoreIAPPlugin m_instance=null;
	private static Activity m_activity;
	private static Bundle m_savedInstanceState ;

	public static void Create(Activity root, Bundle savedInstanceState) {
		m_activity = root;
		m_savedInstanceState = savedInstanceState;
		if(m_instance==null) m_instance = new LGUStoreIAPPlugin();
	}
	
	public static LGUStoreIAPPlugin instance() {
		return m_instance;
	}
	
	/**
	 * Starts the activity with request code 0; the operation code must be set before
	 * startActivityForResult so onCreate sees it.
	 */
	public boolean TryPurchase(String purchaseItemID_)
	{
		LGUStoreIAPActivity.purchaseItemID = purchaseItemID_;
        Intent intent = new Intent();
        intent.setClass(m_activity.getApplicationContext(), LGUStoreIAPActivity.class);
        LGUStoreIAPActivity.behaviourType = LGUStoreIAPActivity.LGUSTORE_IAP_PURCHASE; //set type
        m_activity.startActivityForResult(intent,0 );
		return true;
	}
	
	public boolean TryConsume(String purchaseItemID_)
	{
        LGUStoreIAPActivity.purchaseItemID = purchaseItemID_;
        Intent intent = new Intent();
        intent.setClass(m_activity.getApplicationContext(), LGUStoreIAPActivity.class);
        LGUStoreIAPActivity.behaviourType = LGUStoreIAPActivity.LGUSTORE_IAP_USEITEM; //set type
        m_activity.startActivityForResult(intent,0 );
		return true;
	}
	
	/**
	 * Scans every installed package for a name containing "android.lgt.appstore"; it stops at the
	 * first match and returns false when none is found.
	 */
	boolean checkLGStoreApp()
	{
	   PackageManager pm = m_activity.getPackageManager();

	   List<ApplicationInfo> appList = pm.getInstalledApplications(0);

	   boolean check = false;        
	   int nSize = appList.size();    
	   for(int i = 0; i < nSize; i++){
	       ApplicationInfo app = appList.get(i);

	       if( (app.packageName.indexOf("android.lgt.appstore") != -1) ) {
	    	   check = true;
	    	   break;
	       }
	   }  
	   return check;
	}
	
}
