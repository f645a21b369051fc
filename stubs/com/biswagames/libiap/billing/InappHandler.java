// Stand-in for the in-app billing library's handler (served by no registry; no store here).
// It always answers unpaid: a purchase request delivers no purchase, and simulatePurchase is
// never called. Only a test's own call to the listener can deliver a purchase of SKU.
package com.biswagames.libiap.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;

public class InappHandler {
    public static final String SKU = "full_version";

    private PurchaseListener purchaseListener;

    public InappHandler(Activity activity) {
    }

    public void SetPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public void purchaseRequest(Activity activity) {
        if (purchaseListener != null)
            purchaseListener.onPurchasesUpdated(Collections.emptyList());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
