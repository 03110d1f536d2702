/*
 * Bridges a Unity game to in-app billing through IabHelper, running one operation per billing
 * session: a purchase, a consume, or a listing of owned items. A Try method stores the requested
 * operation and its arguments in static fields, then StartIABService builds a new helper whose
 * setup callback reads behaviourType to choose the flow. Each flow ends in a listener that sends a
 * result string to the Unity object "InAppPurchase" and calls FinishIABService, which disposes the
 * helper and resets behaviourType to NONE. Failures go through complain instead. Create must run
 * before any Try call, and the host activity must forward onActivityResult so the purchase flow's
 * result reaches the helper.
 */
package com.fenbetor.googlebilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class GoogleIAPPlugin {
	/**
	 * Operation codes held in behaviourType; the setup callback and complain dispatch on them, and
	 * NONE means no session is active.
	 */
	public final static int GOOGLE_IAP_NONE 		= 0;
	public final static int GOOGLE_IAP_PURCHASE		= 1;
	public final static int GOOGLE_IAP_CONSUME 		= 2;
	public final static int GOOGLE_IAP_USABLE_LIST 	= 3;
	
	/**
	 * Set once by Create, so instance() returns null until Create has run.
	 */
	private static GoogleIAPPlugin m_instance=null;
	
	/**
	 * Passed to launchPurchaseFlow and later given back through onActivityResult to
	 * handleActivityResult.
	 */
	static final int RC_REQUEST = 10501;    // arbitrary request code for the purchase flow
	public static Activity m_activity;
	
    /**
     * Written by the Try methods and read later from the asynchronous setup callback and complain,
     * so its value at callback time decides both the flow and which failure message is sent.
     */
    public static int 		behaviourType           = GOOGLE_IAP_NONE;
    public static String 	purchaseItemID 			= null;
	public static String 	consumeItemID 			= null;
	public static String 	payload 				= null;
	public static String[] 	usableList 				= null;
	public static int 		lastSuccess_remain_use_count;
	
	private static Bundle m_savedInstanceState ;
	/**
	 * Stores the host activity used to build helpers and launch purchases; later calls replace the
	 * activity but keep the first instance.
	 */
	public static void Create(Activity root, Bundle savedInstanceState) {
		m_activity = root;
		m_savedInstanceState = savedInstanceState;
		if(m_instance==null) m_instance = new GoogleIAPPlugin();
	}
	
	public static GoogleIAPPlugin instance() {
		return m_instance;
	}

    // The helper object
    IabHelper mHelper;
    
    String TAG = "GoogleIAPPlugin";

    /**
     * Builds a fresh helper on every call, so each operation gets its own connection that
     * FinishIABService later disposes.
     */
    void StartIABService()
    {
        // Create the helper, passing it our context and the public key to verify signatures with
        String base64EncodedPublicKey = "";
        mHelper = new IabHelper(m_activity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // Captures the activity current at this call; the listener uses it even if Create later
        // replaces m_activity.
        final Activity act=m_activity;
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        	public void onIabSetupFinished(IabResult result) {
        		Log.d(TAG, "Setup finished.");

        		// complain sends the failure message that matches behaviourType and tears the
        		// helper down.
        		if (!result.isSuccess()) {
        			// Oh noes, there was a problem.
        			complain("NotSupport");
        			return;
        		}

        		// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
        		Log.d(TAG, "Setup successful.");
        		
        		// Only consume and list requests need the inventory; a purchase goes straight to
        		// the purchase flow, and with NONE no branch runs.
        		if(behaviourType  == GOOGLE_IAP_CONSUME)
        		{
        			mHelper.queryInventoryAsync(false, mGotInventoryListener_ForConsume);
        		}
        		else if(behaviourType == GOOGLE_IAP_USABLE_LIST)
        		{
                    mHelper.queryInventoryAsync(false,mGotInventoryListener);
        		}
        		else if(behaviourType == GOOGLE_IAP_PURCHASE)
        		{
    	        	if (mHelper == null) {
    	            	return;
    	            }
    				try{
    		        	mHelper.launchPurchaseFlow(act, purchaseItemID, RC_REQUEST, 
    		        			mPurchaseFinishedListener, payload);    	        		
    				}catch(IllegalStateException e){
    					// In this case only a toast is shown: no Unity message is sent and
    					// FinishIABService is not called, so behaviourType stays PURCHASE.
    					Toast.makeText(m_activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();	
    				}
    			}
        	}
        });
    }
    
    /**
     * Returns true at once because the real outcome arrives later as an OnConsumeSuccess or
     * OnConsumeFailed message.
     */
    public boolean TryConsume(String consumeItemID_)
    {
    	consumeItemID = consumeItemID_;
    	behaviourType = GOOGLE_IAP_CONSUME;
        StartIABService();
        
    	return true;
    }
    
    /**
     * The payload is stored unchanged and passed to launchPurchaseFlow; the result arrives later
     * as OnPurchaseSuccess or OnPurchaseFailed.
     */
    public boolean TryPurchase(String purchaseItemID_, String payload)
    {
    	purchaseItemID = purchaseItemID_;
    	GoogleIAPPlugin.payload = payload;
        behaviourType = GOOGLE_IAP_PURCHASE;
        StartIABService();
        return true;
    }
    
    public boolean TryGetUsableList()
    {
        behaviourType = GOOGLE_IAP_USABLE_LIST;
        StartIABService();
        return true;
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }

            // Packs three fields into one string, original JSON, signature and SKU, so a purchase
            // of SKU gems arrives as json|sig|gems.
            UnityPlayer.UnitySendMessage("InAppPurchase", "OnPurchaseSuccess", purchase.mOriginalJson + "|" + purchase.mSignature +"|" +purchase.getSku());
            Log.d(TAG, "Purchase successful.");
            FinishIABService();
        }
    };


    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isFailure()) {
                complain("Error while consuming: " + result);
                return;
            }
          	
			// The consume result is "orderId|sku", a two-field layout unlike the purchase message.
			UnityPlayer.UnitySendMessage("InAppPurchase", "OnConsumeSuccess", purchase.getOrderId()+"|"+purchase.getSku());
			
			Log.d(TAG, "End consumption flow.");
            FinishIABService();
			
        }
    };
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) 
            {
                complain("Failed to query inventory: " + result);
                return;
            }
                        
            Log.d(TAG, "Query inventory was successful.");
            List<Purchase> listPurchase = inventory.getAllPurchases();
            for(Purchase currentPurchase : listPurchase)
            {
                UnityPlayer.UnitySendMessage("InAppPurchase", "OnPurchaseSuccess", currentPurchase.mOriginalJson + "|" + currentPurchase.mSignature + "|" + currentPurchase.getSku());
            }
            UnityPlayer.UnitySendMessage("InAppPurchase", "OnUsableListSuccess", " ");
            FinishIABService();
        }
    };
        
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener_ForConsume = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            List<Purchase> listPurchase = inventory.getAllPurchases();
            boolean consume = false;
            for(Purchase currentPurchase : listPurchase)
            {
                 // Each purchase whose SKU matches starts its own consumeAsync; the session is
                 // finished from mConsumeFinishedListener rather than here.
                 if(currentPurchase.getSku().equals(consumeItemID))
                 {   
                     consume = true;
                     mHelper.consumeAsync(currentPurchase, mConsumeFinishedListener);
                 }
            }
            // If no owned purchase matches, OnConsumeFailed is sent and the session ends.
            if(!consume) complain("nothing consume Item");
        }
        
    };

    /**
     * Logs the error, then sends the failure method for the current operation; with behaviourType
     * NONE it only logs and disposes.
     */
    void complain(String message) {
        Log.e(TAG, "**** GoogleIAPPlugin Error: " + message);
        if (behaviourType == GOOGLE_IAP_PURCHASE) 
        {
        	UnityPlayer.UnitySendMessage("InAppPurchase", "OnPurchaseFailed", message);
        }
        else if (behaviourType == GOOGLE_IAP_CONSUME) 
        {
        	UnityPlayer.UnitySendMessage("InAppPurchase", "OnConsumeFailed", message);
        }
        else if (behaviourType == GOOGLE_IAP_USABLE_LIST) 
        {
        	UnityPlayer.UnitySendMessage("InAppPurchase", "OnUsableListFailed", message);
        }
        // Must come after the dispatch, because FinishIABService resets behaviourType to NONE.
        FinishIABService();
    }
    
    /**
     * The null check lets repeated calls pass without error, since both complain and the success
     * listeners end here.
     */
    void FinishIABService() 
    {
        // release the billing service connection
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        
        // reset
        behaviourType = GoogleIAPPlugin.GOOGLE_IAP_NONE;
    }

    /**
     * Forwards the result only while a session is open; after FinishIABService has nulled mHelper
     * the result is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null) {
            // Pass on the activity result to the helper for handling
            Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }        
    
}
