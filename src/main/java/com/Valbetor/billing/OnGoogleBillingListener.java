package com.Valbetor.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Callbacks of GoogleBillingUtil; a screen extends it and overrides what it needs.
 * isSelf is true when the call belongs to the Activity that registered this listener.
 */
public class OnGoogleBillingListener {

	public void onSetupSuccess(boolean isSelf) {}

	/** An owned purchase found at connect; true = consume it. */
	public boolean onRecheck(String skuType, Purchase purchase, boolean isSelf) { return false; }

	/** A purchase just made; true = consume it. */
	public boolean onPurchaseSuccess(Purchase purchase, boolean isSelf) { return false; }

	public void onQuerySuccess(String skuType, List<SkuDetails> list, boolean isSelf) {}

	public void onAcknowledgePurchaseSuccess(boolean isSelf) {}

	public void onConsumeSuccess(String purchaseToken, boolean isSelf) {}

	public void onBillingServiceDisconnected() {}

	public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isSelf) {}

	public void onError(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isSelf) {}
}
