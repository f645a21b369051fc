// Stand-in for the in-app billing library's listener (the library is served by no registry).
package com.biswagames.libiap.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseListener {
    void onBillingClientSetupFinished();

    void onPurchasesUpdated(List<Purchase> purchaseList);

    void simulatePurchase();
}
