package com.feelingk.lguiab;

import android.app.Activity;
import android.content.Context;

import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of LG U+'s in-app billing library activity (not served by any registry): the purchase
 * dialog is cancelled unless a test sets sell; an item use answers from the items a test put in
 * owned, and is an error for an item not owned.
 */
public class LguIAPLib extends Activity
{
	public static final int ERROR_NOT_OWNED = 2;

	/** Set by tests only: the user pays in the purchase dialog. */
	public static boolean sell;
	/** Filled by tests only: items owned, by pid. */
	public static final Map<String, UseItemInfo> owned = new HashMap<String, UseItemInfo>();

	private OnClientListener listener;

	public interface OnClientListener
	{
		boolean lguIABonItemQueryComplete();
		void lguIABonItemPurchaseComplete();
		void lguIABonError(int resultCode, int status);
		void lguIABonWholeQuery(List<ProductItemInfo> productList);
		void lguIABonItemUseQuery(UseItemInfo useItem);
		void lguIABonItemAuthInfo(ProductItemInfo productItem);
		void lguIABonDlgPurchaseCancel();
		void lguIABonDlgClick();
	}

	public void LguIAPLibInit(IAPLibSetting setting)
	{
		listener = setting.listener;
	}

	public void lguIABpopPurchaseDlg(Context context, String appId, String pid, String bpUri, String bpData, IAPLibSetting setting)
	{
		if (sell)
			setting.listener.lguIABonItemPurchaseComplete();
		else
			setting.listener.lguIABonDlgPurchaseCancel();
	}

	public void lguIABsendItemUse(String pid, String appId)
	{
		UseItemInfo item = owned.get(pid);
		if (item == null || item.getCnt() == 0)
		{
			listener.lguIABonError(ERROR_NOT_OWNED, 0);
			return;
		}
		item = new UseItemInfo(pid, item.getProductName(), item.getCnt() - 1);
		owned.put(pid, item);
		listener.lguIABonItemUseQuery(item);
	}
}
