/*
 * Bridges a Unity game to the T Store in-app billing plugin. Purchases and consumptions go out as
 * JSON requests through one IapPlugin, and every outcome is reported to the Unity object
 * InAppPurchase through UnitySendMessage. Create must run before instance(), because it stores the
 * activity in a static field that the mPlugin initializer reads when the singleton is built. Each
 * Try method reports a failure at once if the request is not accepted, while the real result
 * arrives later in the request callback as a Success or Failed message.
 */
package com.fenbetor.tstorebilling;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.fenbetor.tstorebilling.helper.GsonConverter;
import com.fenbetor.tstorebilling.helper.JsonConverter;
import com.fenbetor.tstorebilling.helper.ParamsBuilder;
import com.fenbetor.tstorebilling.pdu.Command;
import com.fenbetor.tstorebilling.pdu.CommandRequest;
import com.fenbetor.tstorebilling.pdu.Response;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class TStoreIAPPlugin{
	/**
	 * Sent as appid in both the payment parameters and the consume command.
	 */
	static final String AID				= "YOUR_TSTORE_APP_ID";

	/**
	 * Runs during construction, so it uses whatever m_activity held when the singleton was first
	 * built; a later Create with another activity does not rebuild it.
	 */
	IapPlugin mPlugin = IapPlugin.getPlugin(m_activity, "release");
	/**
	 * Payment responses are parsed with this converter, and consume responses with mGsonConverter.
	 */
	JsonConverter mJsonConverter = new JsonConverter();
	GsonConverter mGsonConverter = new GsonConverter();
	
	private static TStoreIAPPlugin m_instance =null;
	private static Activity m_activity = null;
	private static Bundle m_savedInstanceState = null;
	
	TStoreIAPPlugin()
	{
	}

	/**
	 * Updates the static activity and bundle on every call, but creates the singleton only on the
	 * first call.
	 */
	public static void Create(Activity root, Bundle savedInstanceState)
	{
		m_activity = root;
		m_savedInstanceState = savedInstanceState;
		
		if(m_instance == null)
		{
			m_instance = new TStoreIAPPlugin();
		}
	}
	
	/**
	 * Returns null until Create has been called.
	 */
	public static TStoreIAPPlugin instance()
	{
		return m_instance;
	}

	/**
	 * Only appid and product_id carry values; product_name, tid and bpinfo are sent as empty
	 * strings.
	 */
	private String makeRequest(String pid){
		String strparam = null;
		
		ParamsBuilder pb = new ParamsBuilder();
		pb.put("appid", AID); 
		pb.put("product_id", pid);
		pb.put("product_name", "");
		pb.put("tid", "");
		pb.put("bpinfo", "");
		strparam = pb.build();	//json형태의 string
		
		return strparam;
	}
	
	/**
	 * Sends OnPurchaseFailed here only when the request was not accepted; an accepted request can
	 * still fail later through the callback.
	 */
	public boolean TryPurchase(String purchaseItemID){      
		boolean res= false;		
	
		res = makePayment(purchaseItemID);
		if(res == false){
			UnityPlayer.UnitySendMessage("InAppPurchase","OnPurchaseFailed",
					"request call fail");

		}
		
		return res;
    }
	
	private boolean makePayment(String purchaseItemID)
	{
		boolean res = false;
		
		Log.d("TStoreIAPPlugin", "makePayment - " + purchaseItemID);
		
		String strparam = makeRequest(purchaseItemID);
		// Returns a Bundle at once; the purchase outcome arrives later through onResponse or
		// onError.
		Bundle response = mPlugin.sendPaymentRequest(strparam, new IapPlugin.RequestCallback() {
	        @Override
	        public void onResponse(IapResponse data) {    
	        	// Missing or empty content is treated as a failure before any parsing happens.
	        	if (data==null || data.getContentLength() <= 0) {
	    			Log.d("TStoreIAPPlugin","onResponse() response data is null");
	    			UnityPlayer.UnitySendMessage("InAppPurchase","OnPurchaseFailed",
	    					"onResponse() response data is null");
	            }else{
                   Response response = mJsonConverter.fromJson(data.getContentToString());
                   if (response == null) {
        				Log.d("TStoreIAPPlugin", "onResponse() invalid response data");
        				UnityPlayer.UnitySendMessage("InAppPurchase","OnPurchaseFailed",
        						"onResponse() invalid response data");
        				return;
        	       }

        	        //1. From 출력
           	    	StringBuffer sb = new StringBuffer("onResponse() \n");
        			sb.append("From:" + data.getContentToString()).append("\n")
        			  .append("To:" + response.toString());
        			Log.d("TStoreIAPPlugin", sb.toString());
        			
        			//2. result 체크
        			//2.1 결과 실패
        			if (!response.result.code.equals("0000")) {
        				Log.d("TStoreIAPPlugin", "Failed to request to purchase a item");
        				UnityPlayer.UnitySendMessage("InAppPurchase","OnPurchaseFailed",
        						"Failed to request to purchase a item");
        				return;
        	       }
        			//2.2 결과 성공
        			else{
        				//To 출력
        				Log.d("TStoreIAPPlugin", response.toString());
        				
        				//구매확정 id값 전달
        				if(response.result.product.size() == 0){
        					UnityPlayer.UnitySendMessage("InAppPurchase","OnPurchaseFailed",
            						"product count zero");
        				}
        				else{
            				// Only the first product is reported; for example txid T1, receipt R1
            				// and product p1 send the message T1|R1|p1.
            				String txid = response.result.txid;									
                			String pname = response.result.product.get(0).id;	
        					UnityPlayer.UnitySendMessage("InAppPurchase","OnPurchaseSuccess",
        						(txid + "|" + response.result.receipt + "|" + pname));
        				}
        				
           	       }
	            }
	        }

			@Override
			public void onError(String reqid, String errcode, String errmsg) {
				Log.d("TStoreIAPPlugin","onError() identifier:"+reqid+" code:"+errcode+" msg:"+errmsg);
				UnityPlayer.UnitySendMessage("InAppPurchase","OnPurchaseFailed",
    					"onError() identifier:"+reqid+" code:"+errcode+" msg:"+errmsg);
			}
	    });
		// A non-empty req.id in the returned Bundle means the request was accepted; a null Bundle
		// or a missing req.id leaves res false.
		if (response != null) {
			String mRequestId = response.getString("req.id");
			if ( mRequestId == null || mRequestId.length()==0){
				res = false;
			}
			else{
				res = true;
			}
		}
		
		return res;
	}
	
	/**
	 * Mirrors TryPurchase for consumption and sends OnConsumeFailed when the command request is
	 * not accepted.
	 */
	public boolean TryConsume(String purchaseItemID){      
		boolean res= false;		
	
		res = makeItemUse(purchaseItemID);

		if(res == false){
			UnityPlayer.UnitySendMessage("InAppPurchase","OnConsumeFailed",
					"request call fail");
		}	
		
		return res;
    }
	
	//소모처리
	private boolean makeItemUse(String purchaseItemID) {
		boolean res = false;
		
		CommandRequest request = null;
		CommandRequest.Parameter param = null;
		// The single item ID is wrapped in an array so that the three-argument makeParam overload
		// is chosen and action becomes subtract_points.
		String[] pids= {purchaseItemID};
		
		param = CommandRequest.Parameter.makeParam(AID, "subtract_points",pids);
		// The command name comes from the change_product_properties entry of Command.
		request = CommandRequest.makeRequest(Command.change_product_properties.method(),
				param);
		
		String jsonString = mJsonConverter.toJson(request);

		Bundle response = mPlugin.sendCommandRequest(jsonString,
				new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(IapResponse data) {
						// This check treats only a length of exactly zero as empty, while the
						// payment callback tests for zero or less.
						if (data == null || data.getContentLength() == 0) {
							UnityPlayer.UnitySendMessage("InAppPurchase","OnConsumeFailed",
			    					"no data");
							return;
						}
						Log.d("TStoreIAPPlugin", "From:" + data.getContentToString());
						Response result = mGsonConverter.fromJson(data.getContentToString());
						if (result == null) {
							Log.d("TStoreIAPPlugin","makeItemUse() invalid response data");
							UnityPlayer.UnitySendMessage("InAppPurchase","OnConsumeFailed",
			    					"onResponse() invalid response data");
							return;
						}
						if (!result.result.code.equals("0000")) {
							Log.d("TStoreIAPPlugin","makeItemUse() Failed to request to change_product_properties with subtract_points");
							UnityPlayer.UnitySendMessage("InAppPurchase","OnConsumeFailed",
		    					"Failed to change_product_properties with subtract_points");
							return;
						}
						Log.d("TStoreIAPPlugin", "To:" + result.toString());
						// On success the whole parsed result is passed to Unity as its string
						// form, not as separate fields.
						UnityPlayer.UnitySendMessage("InAppPurchase","OnConsumeSuccess",
			    					result.toString());
					}

					@Override
					public void onError(String reqid, String errcode, String errmsg) {
						Log.d("TStoreIAPPlugin","onError() identifier:"+reqid+" code:"+errcode+" msg:"+errmsg);
						UnityPlayer.UnitySendMessage("InAppPurchase","OnConsumeFailed",
		    					"onError() identifier:"+reqid+" code:"+errcode+" msg:"+errmsg);
					}
				});

		// Uses the same acceptance rule as makePayment, so a non-empty req.id returns true.
		if (response != null) {
			String mRequestId = response.getString("req.id");
			if( mRequestId == null || mRequestId.length() == 0 ) {
				res =  false;
			}
			else {
				res = true;
			}
		}
		
		return res;
	}
	
	//T-Store 설치여부
	boolean checkTStoreApp(){
		// Needs Create to have set m_activity first, and it scans every installed application.
		PackageManager pm = null;
		List<ApplicationInfo> appList;
		int nSize = 0;
		boolean bInstalled = false;

		pm = m_activity.getPackageManager();
		appList = pm.getInstalledApplications(0);

		nSize = appList.size();
		for(int i=0; i<nSize; i++) {
			ApplicationInfo app = appList.get(i);

			// Matches by substring, so any package name that contains this string counts as
			// installed.
			if(app.packageName.indexOf("com.skt.skaf.A000Z00040") != -1) {
				bInstalled = true;
				break;
			}
		}
		return bInstalled;
	}
}
