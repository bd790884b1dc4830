/*
 * Keeps one static BillingClient and one shared instance. Setup, query, consume, acknowledge and
 * failure results go to all registered listeners, and isSelf tells each one whether it belongs to
 * the Activity last passed to build or purchaseInApp. Product details fetched after connecting are
 * cached by SKU, and purchaseInApp starts a purchase only for a SKU in that cache. Purchases,
 * whether just bought or found owned at connect, end in settle; the current Activity's listener
 * chooses between consuming and acknowledging.
 */
package com.Valbetor.billing;

import android.app.Activity;

import com.Valbetor.utils.Log;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play in-app billing (Play Billing library 4.0) for the screens: one shared BillingClient,
 * one listener per Activity. build() connects, queries the SKUs set by setSkus and rechecks owned
 * purchases; purchaseInApp launches the Play purchase sheet. A PURCHASED item is consumed when
 * the listener returns true, else acknowledged when auto-acknowledge is on.
 */
public class GoogleBillingUtil implements PurchasesUpdatedListener {
	private static final String THIS_FILE = "GoogleBillingUtil";
	private static boolean IS_DEBUG = false;
	private static String[] inAppSKUS = new String[0];
	private static String[] subsSKUS = new String[0];
	private static boolean isAutoAcknowledgePurchase = true;
	private static BillingClient mBillingClient;
	private static final GoogleBillingUtil mGoogleBillingUtil = new GoogleBillingUtil();

	/**
	 * Keyed by Activity class name, so a second instance of the same Activity replaces the first
	 * listener; insertion order sets the order of callbacks.
	 */
	private final Map<String, OnGoogleBillingListener> listeners = new LinkedHashMap<String, OnGoogleBillingListener>();
	/**
	 * Filled by queryInventory and read by purchaseInApp; entries from earlier queries stay.
	 */
	private final Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
	/**
	 * Class name of the Activity whose listener answers onRecheck and onPurchaseSuccess, and for
	 * which isSelf is true.
	 */
	private String curActivity = "";

	public enum GoogleBillingListenerTag {
		SETUP("setup"), QUERY("query"), PURCHASE("purchase"), RECHECK("recheck"), CONSUME("consume"), ACKNOWLEDGE("acknowledge");
		public String tag;

		GoogleBillingListenerTag(String tag) {
			this.tag = tag;
		}
	}

	public static void isDebug(boolean isDebug) {
		IS_DEBUG = isDebug;
	}

	public static void setSkus(String[] inAppSkus, String[] subsSkus) {
		// Clones, so later changes to the caller's arrays do not alter the SKUs queried; null
		// becomes an empty list, which queryInventory skips.
		inAppSKUS = inAppSkus != null ? inAppSkus.clone() : new String[0];
		subsSKUS = subsSkus != null ? subsSkus.clone() : new String[0];
	}

	public static void setIsAutoAcknowledgePurchase(boolean autoAcknowledge) {
		isAutoAcknowledgePurchase = autoAcknowledge;
	}

	public static GoogleBillingUtil getInstance() {
		return mGoogleBillingUtil;
	}

	public GoogleBillingUtil addOnGoogleBillingListener(Activity activity, OnGoogleBillingListener listener) {
		listeners.put(activity.getClass().getName(), listener);
		return this;
	}

	public GoogleBillingUtil build(Activity activity) {
		curActivity = activity.getClass().getName();
		// The client is built once and kept until endConnection; its purchase updates come back to
		// onPurchasesUpdated.
		if (mBillingClient == null)
			mBillingClient = BillingClient.newBuilder(activity.getApplicationContext()).setListener(this).enablePendingPurchases().build();
		// An already connected client skips onSetupSuccess and goes straight to the queries.
		if (mBillingClient.isReady()) {
			onConnected();
			return this;
		}
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				if (result.getResponseCode() == BillingResponseCode.OK) {
					for (Map.Entry<String, OnGoogleBillingListener> e : listeners.entrySet())
						e.getValue().onSetupSuccess(isSelf(e.getKey()));
					onConnected();
				} else
					fail(GoogleBillingListenerTag.SETUP, result);
			}

			@Override
			public void onBillingServiceDisconnected() {
				for (OnGoogleBillingListener l : listeners.values())
					l.onBillingServiceDisconnected();
			}
		});
		return this;
	}

	private void onConnected() {
		queryInventory(BillingClient.SkuType.INAPP, inAppSKUS);
		queryInventory(BillingClient.SkuType.SUBS, subsSKUS);
		// Only in-app purchases are rechecked; subscription SKUs are queried, but owned
		// subscriptions are not rechecked here.
		recheck(BillingClient.SkuType.INAPP);
	}

	private void queryInventory(final String skuType, String[] skus) {
		if (skus.length == 0)
			return;
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(skuType).build();
		mBillingClient.querySkuDetailsAsync(params, (result, list) -> {
			if (result.getResponseCode() != BillingResponseCode.OK || list == null) {
				fail(GoogleBillingListenerTag.QUERY, result);
				return;
			}
			for (SkuDetails d : list)
				skuDetailsMap.put(d.getSku(), d);
			for (Map.Entry<String, OnGoogleBillingListener> e : listeners.entrySet())
				e.getValue().onQuerySuccess(skuType, list, isSelf(e.getKey()));
		});
	}

	private void recheck(final String skuType) {
		mBillingClient.queryPurchasesAsync(skuType, (result, purchases) -> {
			if (result.getResponseCode() != BillingResponseCode.OK) {
				fail(GoogleBillingListenerTag.RECHECK, result);
				return;
			}
			// The listener is looked up when the answer arrives, so it belongs to whichever
			// Activity is current then; with none, every owned purchase is treated as not to be
			// consumed.
			OnGoogleBillingListener l = listeners.get(curActivity);
			for (Purchase p : purchases)
				if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
					settle(p, l != null && l.onRecheck(skuType, p, true));
		});
	}

	public void purchaseInApp(Activity activity, String sku) {
		curActivity = activity.getClass().getName();
		SkuDetails details = sku == null ? null : skuDetailsMap.get(sku);
		// These three cases report onError rather than onFail, as there is no BillingResult to
		// pass on. A SKU that no query has returned yet lands here.
		if (mBillingClient == null || !mBillingClient.isReady() || details == null) {
			for (Map.Entry<String, OnGoogleBillingListener> e : listeners.entrySet())
				e.getValue().onError(GoogleBillingListenerTag.PURCHASE, isSelf(e.getKey()));
			return;
		}
		BillingResult result = mBillingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
		if (result.getResponseCode() != BillingResponseCode.OK)
			fail(GoogleBillingListenerTag.PURCHASE, result);
	}

	/** The Play purchase sheet's answer. */
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		// A cancelled purchase sheet also arrives here with a non-OK code and is reported as a
		// PURCHASE failure.
		if (result.getResponseCode() != BillingResponseCode.OK || purchases == null) {
			fail(GoogleBillingListenerTag.PURCHASE, result);
			return;
		}
		OnGoogleBillingListener l = listeners.get(curActivity);
		for (Purchase p : purchases)
			settle(p, l != null && l.onPurchaseSuccess(p, true));
	}

	private void settle(Purchase p, boolean consume) {
		// Only purchases in the PURCHASED state are settled; pending ones are skipped.
		if (mBillingClient == null || p.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
			return;
		// Consuming lets an in-app item be bought again. Otherwise the purchase is acknowledged
		// only when auto-acknowledge is on and it is not yet acknowledged.
		if (consume) {
			mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(), (result, token) -> {
				if (result.getResponseCode() != BillingResponseCode.OK) {
					fail(GoogleBillingListenerTag.CONSUME, result);
					return;
				}
				for (Map.Entry<String, OnGoogleBillingListener> e : listeners.entrySet())
					e.getValue().onConsumeSuccess(token, isSelf(e.getKey()));
			});
		} else if (isAutoAcknowledgePurchase && !p.isAcknowledged()) {
			mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(), result -> {
				if (result.getResponseCode() != BillingResponseCode.OK) {
					fail(GoogleBillingListenerTag.ACKNOWLEDGE, result);
					return;
				}
				for (Map.Entry<String, OnGoogleBillingListener> e : listeners.entrySet())
					e.getValue().onAcknowledgePurchaseSuccess(isSelf(e.getKey()));
			});
		}
	}

	public String getInAppSkuByPosition(int position) {
		// Out-of-range positions give null: with two SKUs, position 2 or -1 returns null.
		return position >= 0 && position < inAppSKUS.length ? inAppSKUS[position] : null;
	}

	public void onDestroy(Activity activity) {
		// Removes by class name, so it also drops the listener of any other live instance of the
		// same Activity class.
		listeners.remove(activity.getClass().getName());
	}

	public static void endConnection() {
		if (mBillingClient != null) {
			mBillingClient.endConnection();
			// Cleared so the next build creates and connects a new client.
			mBillingClient = null;
		}
	}

	private boolean isSelf(String activity) {
		return activity.equals(curActivity);
	}

	private void fail(GoogleBillingListenerTag tag, BillingResult result) {
		if (IS_DEBUG)
			Log.d(THIS_FILE, tag.tag + " failed: " + result.getResponseCode() + " " + result.getDebugMessage());
		// Every listener hears the failure, with isSelf marking the current Activity's one.
		for (Map.Entry<String, OnGoogleBillingListener> e : listeners.entrySet())
			e.getValue().onFail(tag, result.getResponseCode(), isSelf(e.getKey()));
	}
}
