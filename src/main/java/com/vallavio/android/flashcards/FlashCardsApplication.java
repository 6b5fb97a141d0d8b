/*
 * Publishes the running application through a static getter and holds the card data manager for
 * the whole process. onCreate sets the instance before the base setup runs, then builds the card
 * data manager and starts the purchase controller, so getInstance and getExpansionFileInfoManager
 * return null until the platform has created the application. The special-offer settings are all
 * read from the app's own string and boolean resources.
 */
package com.vallavio.android.flashcards;

import com.vallavio.android.flashcards.model.ExpansionFileInfoManager;

/**
 * The application: card data and purchases are set up at start. The remote settings have no
 * server; each one answers the app's own resource.
 */
public class FlashCardsApplication extends AbstractFlashCardsApplication {

    private static FlashCardsApplication instance;
    private ExpansionFileInfoManager expansionFileInfoManager;

    public static FlashCardsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so that anything reached from the base setup, and the
        // purchase controller below, can already find the application through getInstance.
        instance = this;
        super.onCreate();
        expansionFileInfoManager = new ExpansionFileInfoManager(this);
        PurchaseController.getInstance().initialize();
    }

    public ExpansionFileInfoManager getExpansionFileInfoManager() {
        return expansionFileInfoManager;
    }

    /**
     * The string resource for the current locale and configuration is returned directly; no remote
     * value is looked up.
     */
    public String remoteConfigGetString(int stringRes) {
        return getString(stringRes);
    }

    public boolean isRemoteConfigBlueColorThemeSpecialOffer() {
        return getResources().getBoolean(R.bool.special_offer_blue_color_theme);
    }

    public boolean isRemoteConfigSpecialOfferInAppIdPromo() {
        return getResources().getBoolean(R.bool.special_offer_in_app_id_promo);
    }

    public boolean isRemoteConfigHideSpecialOfferAfterInApp() {
        return getResources().getBoolean(R.bool.hide_special_offer_after_in_app);
    }

    public boolean isRemoteSettingsShowSpecialOfferInMainMenu() {
        return getResources().getBoolean(R.bool.show_special_offer_in_main_menu);
    }

    public boolean isRemoteSettingsShowParentalGateInSpecialOfferAlert() {
        return getResources().getBoolean(R.bool.show_parental_gate_in_special_offer_alert);
    }

    public boolean isRemoteSettingsShowParentalGateInOpenPurchaseActivity() {
        return getResources().getBoolean(R.bool.show_parental_gate_in_open_purchase_activity);
    }
}
