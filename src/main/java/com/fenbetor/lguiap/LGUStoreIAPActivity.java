/*
 * An Activity built on LguIAPLib that performs one store operation when created and closes itself
 * once the library reports back. LGUStoreIAPPlugin sets the static behaviourType and
 * purchaseItemID and then starts this activity. onCreate initialises the library with an
 * IAPLibSetting and dispatches on behaviourType to a purchase dialog or an item-use request.
 * Listener callbacks turn results into messages for the Unity object "InAppPurchase", and every
 * terminating path ends in FinishActivity.
 */
package com.fenbetor.lguiap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.feelingk.lguiab.LguIAPLib;
import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class LGUStoreIAPActivity extends LguIAPLib {
    public static final int LGUSTORE_IAP_NONE 		= 0;
    public static final int LGUSTORE_IAP_PURCHASE 	= 1;
    public static final int LGUSTORE_IAP_USEITEM 	= 2;	

    public static int    behaviourType           = LGUSTORE_IAP_NONE;

	public static String 	purchaseItemID 		  	= null;
	public static String   DELIMITER = "(*^o^*)";
	Bundle extra;
	Intent intent;

	
	    /** LGUplus.com Test MarketID *******************************************************/
    private String mTestAppID = "YOUR_APP_ID"; //test
    private String mTestBpIP = null;
    private String mTestBpPort = "0";
    private String mTestBpUri = null; //결제요청 프로세스 매우 중요, null값을 변경하도록!
    private String mTestBpData = null; //결제요청 프로세스 매우 중요, null값을 변경하도록!

    private boolean bCommercial = true;
    IAPLibSetting setting = null;

    /**
     * Success, error, purchase-cancel and dialog-click callbacks end the activity; whole-query and
     * auth-info only log or show a toast.
     */
    private OnClientListener mClientListener = new OnClientListener(){

    	@Override
		public boolean lguIABonItemQueryComplete()
		{
			//아이템 조회 리스너 콜백
			return true;
		}

		@Override
		public void lguIABonItemPurchaseComplete()
		{
                 // No receipt or signature is available here, so the first two fields are empty:
                 // buying sword sends "||sword", keeping the three-field layout used by the other
                 // plugin.
                 UnityPlayer.UnitySendMessage("InAppPurchase", "OnPurchaseSuccess", "||"+purchaseItemID);
                 FinishActivity();
		}

		@Override
		public void lguIABonError(int resultCode, int status)
		{
			// For example resultCode 3 and status 0 give "onError ResultCode=3 Status=0", which
			// becomes the failure message.
			String temp = String.format("onError ResultCode=%d Status=%d", resultCode, status);
			Log.d("LGUStoreIAPActivity", temp);
            FailedProcess(temp);
		}

		@Override
		public void lguIABonWholeQuery(List<ProductItemInfo> productList)
		{
			Log.d("LGUStoreIAPActivity", "ononWholeQuery!!");
			String strOut = "value : ";
			for(ProductItemInfo temp : productList)
			{
				strOut += temp.getPid()+" : "+temp.getProductName()+"\n";
		    }
			Toast toast = Toast.makeText(LGUStoreIAPActivity.this, strOut,Toast.LENGTH_SHORT);
			toast.show();
		}

		@Override
		public void lguIABonItemUseQuery(UseItemInfo useItem)
		{
			String strOut = "value : ";
			
			strOut +=  "ID :"+useItem.getPid()+"\n";
			strOut +=  "NAME: "+useItem.getProductName()+"\n";
			strOut +=  "COUNT: "+useItem.getCnt();
			Log.d("LGUStoreIAPActivity", strOut);
			// The consume success payload is multi-line text with ID, NAME and COUNT, not a
			// pipe-separated string.
			UnityPlayer.UnitySendMessage("InAppPurchase", "OnConsumeSuccess", strOut);
			FinishActivity();
		}

		@Override
		public void lguIABonItemAuthInfo(ProductItemInfo productItem)
		{
			String strOut = "[endDate]\n";

			// Slices the end-date string by position: characters 0–3 for the year, 4–5 for the
			// month, 6–7 for the day. A string shorter than eight characters throws
			// StringIndexOutOfBoundsException.
			strOut += "year : "+productItem.getEndDate().substring(0, 4)+"\n"; //년
			strOut += "month : "+productItem.getEndDate().substring(4,6)+"\n"; //월
			strOut += "day : "+productItem.getEndDate().substring(6,8); //일

			Log.d("LGUStoreIAPActivity", strOut);
		}

        @Override
		public void lguIABonDlgPurchaseCancel() {

			String temp = "onDlgPurchaseCancel..!!";
			Log.d("LGUStoreIAPActivity", temp);
			FailedProcess(temp);
		}

        @Override
		public void lguIABonDlgClick() {

			Log.d("LGUStoreIAPActivity", "ok click!!");
			// A dialog click is reported to Unity as a failure carrying the text "ok click!!".
			FailedProcess("ok click!!");
		}
    };

    /**
     * The library must be initialised by LguIAPLibInit before DoStartActivityCommand issues a
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Unity에서 따로 부를 일 없음.
        /* 초기화 setting 함수. */
        setting = new IAPLibSetting(this, mTestAppID, mTestBpIP, mTestBpPort, bCommercial, mClientListener);
        extra = new Bundle();
        intent =new Intent();
        // This Intent, carrying the extra "data" set to 1, is the one handed back through
        // setResult.
        extra.putInt("data", 1); //data is bundle key
        intent.putExtras(extra);
        LguIAPLibInit(setting);
    
        Log.d("LGUStoreIAPActivity", "onCreate called!!");
                
        DoStartActivityCommand();
     }

    private void DoStartActivityCommand()
    {
        // With behaviourType NONE neither request is made, and the activity stays open until some
        // callback finishes it.
        if(behaviourType  == LGUSTORE_IAP_PURCHASE)
        {
            lguIABpopPurchaseDlg(this, mTestAppID, purchaseItemID, mTestBpUri, mTestBpData, setting);
        }
        else if (behaviourType == LGUSTORE_IAP_USEITEM)
        {
            lguIABsendItemUse(purchaseItemID, mTestAppID);
        }
    }

    /**
     * Chooses the failure method from behaviourType; with NONE no message is sent, but the
     * activity still finishes.
     */
    private void FailedProcess(final String message)
    {
        if(behaviourType == LGUSTORE_IAP_PURCHASE)
        {
            UnityPlayer.UnitySendMessage("InAppPurchase", "OnPurchaseFailed", message);
        }
        else if (behaviourType == LGUSTORE_IAP_USEITEM)
        {
            UnityPlayer.UnitySendMessage("InAppPurchase", "OnConsumeFailed", message);
        }
        FinishActivity();
    }

    void FinishActivity()
    {
        // Returns RESULT_OK for success and failure alike; the outcome reaches the game only
        // through the Unity messages.
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
}
