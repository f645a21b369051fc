/*
 * Records a completed in-app purchase as paid and returns to the main menu. onPurchasesUpdated
 * checks each reported purchase against InappHandler.SKU. A match, or a call to simulatePurchase,
 * writes a persistent PREFERENCE_PAID flag, sets the shared MainMenuActivity.paid flag and starts
 * MainMenuActivity. Context is provided for IBaseActivity by returning the activity itself.
 */
package mobile.visuals.cosmic.pulsatort.contexts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.biswagames.libiap.billing.InappHandler;
import com.biswagames.libiap.billing.PurchaseListener;

import java.util.List;

public class InAppActivity extends AppCompatActivity implements PurchaseListener,IBaseActivity {

    /**
     * Left unset here; subclasses such as LiveWallpaperSettings create and attach it.
     */
    InappHandler inappHandler;

    @Override
    public Context getContext() {
        return this;
    }

    //PurchaseListener Methods
    @Override
    public void onBillingClientSetupFinished() {
        // Not used
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchaseList) {
        // Once paid is set, later purchase updates are ignored, so the flag is not rewritten and
        // the menu is not started again.
        if(MainMenuActivity.paid)
            return;
        for(Purchase purchase : purchaseList){
            if(purchase.getSku().equals(InappHandler.SKU)){
                // The flag is written with apply(), which saves in the background, so the static
                // paid flag is also set to take effect at once.
                SharedPreferences shaprefs = getSharedPreferences("uijsdf3dddjh3eef", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = shaprefs.edit();
                prefsEditor.putBoolean("PREFERENCE_PAID", true);
                prefsEditor.apply();
                MainMenuActivity.paid = true;
                Intent intent = new Intent(InAppActivity.this, MainMenuActivity.class);
                startActivity(intent);
                InAppActivity.this.finish();
            }
        }

    }

    @Override
    public void simulatePurchase() {
        // Same unlock path as a matching purchase, but with no SKU check and without finishing
        // this activity.
        if(MainMenuActivity.paid)
            return;
        SharedPreferences shaprefs = getSharedPreferences("uijsdf3dddjh3eef", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = shaprefs.edit();
        prefsEditor.putBoolean("PREFERENCE_PAID", true);
        prefsEditor.apply();
        MainMenuActivity.paid = true;
        Intent intent = new Intent(InAppActivity.this, MainMenuActivity.class);
        startActivity(intent);
    }
}
