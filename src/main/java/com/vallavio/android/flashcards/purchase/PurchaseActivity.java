/*
 * Shows a list of in-app purchase offers, with one row for each item not yet owned and a restore
 * row at the end, and hands a tapped row to the matching PurchaseController buy method. onCreate
 * reads the controller's ownership flags to build items, a list of integer codes that also serve
 * as the RecyclerView view types. The adapter maps each code to its title, description, price and
 * buy action. When the application's event bus delivers a purchase success, parentId is set to the
 * set tied to that SKU. After 1.5 seconds the activity goes back to SetsActivity with that id in
 * the "cardsets" extra, so the activity has to stay registered on the bus from onCreate to
 * onDestroy.
 */
package com.vallavio.android.flashcards.purchase;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.vallavio.android.flashcards.FlashCardsApplication;
import com.vallavio.android.flashcards.MusicAbstractActivity;
import com.vallavio.android.flashcards.PurchaseController;
import com.vallavio.android.flashcards.R;
import com.vallavio.android.flashcards.events.ItemPurchasedEvent;
import com.vallavio.android.flashcards.sets.SetsActivity;
import com.vallavio.android.flashcards.util.Utils;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Purchase activity for Flash Cards
 *
 */

public class PurchaseActivity extends MusicAbstractActivity {

    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // can load vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Row codes: each value is both an entry in items and the RecyclerView view type, so they must
     * stay distinct, and only RESTORE_ITEM selects the restore layout.
     */
    private static final int SPECIAL_OFFER = 1;
    private static final int FIRST_SET = 2;
    private static final int SECOND_SET = 3;
    private static final int GAME_SET = 4;
    private static final int FIND_WORD_SET = 5;
    private static final int PUZZLE_SET = 6;
    private static final int RESTORE_ITEM = 7;

    /**
     * Ordered row codes, where index equals adapter position; filled only in onCreate.
     */
    private ArrayList<Integer> items = new ArrayList<>();
    /**
     * Shared source of ownership flags, SkuDetails prices and buy calls.
     */
    private PurchaseController purchaseController = PurchaseController.getInstance();

    /**
     * Set id sent back to SetsActivity as "cardsets"; starts from the launching intent (default 0)
     * and is overwritten when a purchase event arrives.
     */
    private int parentId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the list is built so purchase events reach
        // onSuccessPurchaseResponseEvent; onDestroy unregisters it.
        FlashCardsApplication.getInstance().getBus().register(this);
        setContentView(R.layout.activity_purchase);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        parentId = getParentSetId();

        // The order of these adds fixes the row order: the special offer comes first and appears
        // only when nothing at all is owned, then each unowned pack. For example, with only the
        // second pack owned the list is FIRST_SET, GAME_SET, FIND_WORD_SET, PUZZLE_SET,
        // RESTORE_ITEM.
        if (!purchaseController.isAnyPurchasePresent()) {
            items.add(SPECIAL_OFFER);
        }
        if (!purchaseController.isNewPurchaseOwned()) {
            items.add(FIRST_SET);
        }
        if (!purchaseController.isSecondPackOwned()) {
            items.add(SECOND_SET);
        }
        if (!purchaseController.isFindPictureOwned()) {
            items.add(GAME_SET);
        }
        if (!purchaseController.isFindWordOwned()) {
            items.add(FIND_WORD_SET);
        }
        if (!purchaseController.isPuzzleOwned()) {
            items.add(PUZZLE_SET);
        }
        // Appended unconditionally, so the list is never empty; when everything is owned it holds
        // only this row.
        items.add(RESTORE_ITEM);

        RecyclerView recyclerView = findViewById(R.id.list_purchases);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Adds a bottom gap under every row, including the last one.
        recyclerView.addItemDecoration(new RecyclerViewMargin());
        PurchaseAdapter purchaseAdapter = new PurchaseAdapter();
        recyclerView.setAdapter(purchaseAdapter);

        // The on-screen back button takes the same route as a purchase success: back to
        // SetsActivity with the current parentId.
        findViewById(R.id.btn_back).setOnClickListener(v -> runPreviousActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FlashCardsApplication.getInstance().getBus().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Replaces the default back behaviour with the return to SetsActivity carrying parentId; the
     * delayed handler after a purchase also comes through here.
     */
    @Override
    public void onBackPressed() {
        finish();
        runPreviousActivity();
    }

    /**
     * Maps the purchased SKU to the set id passed back, for example "secondpak" gives 1 and
     * "full_purchase" gives 0; any other SKU keeps the current parentId.
     */
    @Subscribe
    public void onSuccessPurchaseResponseEvent(ItemPurchasedEvent event) {
        switch (event.getSku()) {
            case "com.vallavio.android.flashcards.puzzleinapp":
                parentId = 5;
                break;

            case "com.vallavio.android.flashcards.secondpak":
                parentId = 1;
                break;

            case "com.vallavio.android.flashcards.findwordinapp":
                parentId = 4;
                break;

            case "com.vallavio.android.flashcards.full_purchase":
                parentId = 0;
                break;

            case "com.vallavio.android.flashcards.full_game":
                parentId = 3;
                break;

            default:
                break;
        }
        // The no-argument Handler binds to the calling thread's Looper, and the activity leaves
        // through onBackPressed after 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 1500);
    }

    /**
     * Opens SetsActivity with parentId under "cardsets". FLAG_ACTIVITY_CLEAR_TOP brings an
     * existing SetsActivity in the task forward by clearing the activities above it, and then this
     * screen finishes.
     */
    private void runPreviousActivity() {
        navigationStart(1);

        Intent intent = new Intent(this, SetsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cardsets", parentId);
        startActivity(intent);
        finish();
    }

    /**
     * Every row's code from items is its view type, so onCreateViewHolder picks the layout and
     * onBindViewHolder picks the texts, price and buy action from the same value.
     */
    public class PurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;

            // Only the restore code gets the restore layout; every other code, including an
            // unknown one, uses the purchase layout and PurchaseViewHolder.
            boolean isRestoreType = viewType == RESTORE_ITEM;
            if (isRestoreType) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restore_purchases, parent, false);
                viewHolder = new RestorePurchaseViewHolder(view);
            } else {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase, parent, false);
                viewHolder = new PurchaseViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder's view type equals items.get(position), since getItemViewType returns it.
            final int viewType = holder.getItemViewType();

            boolean isRestoreType = holder.getItemViewType() == RESTORE_ITEM;
            if (isRestoreType) {
                ((RestorePurchaseViewHolder) holder).btnRestore.setOnClickListener(v -> {
                    // Restore does not go through billing; it only opens the web form.
                    goToWebsite();
                });
            } else {
                // The special-offer row differs from the others: its badge is visible, its title,
                // price and button use blue or the offer colour depending on the remote-config
                // theme flag, and it shows the summed single prices struck through. Other rows use
                // the standard colours and the green button.
                final boolean isSpecialOffer = viewType == SPECIAL_OFFER;
                ((PurchaseViewHolder) holder).specialOffer.setVisibility(isSpecialOffer ? View.VISIBLE : View.GONE);
                ((PurchaseViewHolder) holder).specialOffer.setImageResource(FlashCardsApplication
                        .getInstance().isRemoteConfigBlueColorThemeSpecialOffer() ? R.drawable.offer_star_style2 : R.drawable.offer_star);
                ((PurchaseViewHolder) holder).tvOffer.setTextColor(!isSpecialOffer ?
                        getResources().getColor(R.color.purchase_name_color) : FlashCardsApplication
                        .getInstance().isRemoteConfigBlueColorThemeSpecialOffer() ?
                        getResources().getColor(R.color.blue) : getResources().getColor(R.color.offer_color));
                ((PurchaseViewHolder) holder).tvOffer.setText(getOfferTextForItem(viewType));
                ((PurchaseViewHolder) holder).tvOfferDescription.setText(getOfferDescriptionForItem(viewType));
                ((PurchaseViewHolder) holder).tvCurrentPrice.setTextColor(!isSpecialOffer ?
                        getResources().getColor(R.color.offer_description_text_color) :FlashCardsApplication
                        .getInstance().isRemoteConfigBlueColorThemeSpecialOffer() ?
                        getResources().getColor(R.color.blue) : getResources().getColor(R.color.offer_color));
                ((PurchaseViewHolder) holder).tvCurrentPrice.setText(getPriceForItem(viewType));
                ((PurchaseViewHolder) holder).tvLastPrice.setVisibility((isSpecialOffer) ? View.VISIBLE : View.INVISIBLE);
                // The strike-through flag is OR-ed in and never cleared, which stays correct
                // because RecyclerView reuses a holder only for the same view type. Non-offer rows
                // keep tvLastPrice INVISIBLE so its space is preserved.
                if (isSpecialOffer) {
                    ((PurchaseViewHolder) holder).tvLastPrice.setText(getTotalPrice());
                    ((PurchaseViewHolder) holder).tvLastPrice.setPaintFlags(((PurchaseViewHolder) holder).tvLastPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                ((PurchaseViewHolder) holder).btnBuy.setBackground(!isSpecialOffer ? getResources()
                        .getDrawable(R.drawable.green_button_background) : FlashCardsApplication
                        .getInstance().isRemoteConfigBlueColorThemeSpecialOffer() ?
                        getResources().getDrawable(R.drawable.blue_button_background) : getResources()
                        .getDrawable(R.drawable.offer_button_background));
                ((PurchaseViewHolder) holder).btnBuy.setOnClickListener(v -> {
                    // Connectivity is checked at click time; when offline a dialog is shown and no
                    // purchase starts. viewType is captured per bind, so a recycled holder uses
                    // its latest code.
                    if (isOnline()) {
                        runPurchaseFlowForItem(viewType);
                    } else {
                        showNoInternetConnectionDialog();
                    }
                });
            }
        }

        /**
         * Adds the micro amounts of all five single packs and formats the sum with the first set's
         * currency code. For example, five prices of 990000 micros give 4950000, shown as "4.95
         * USD". If any of the five SkuDetails is null the result is "".
         */
        private String getTotalPrice() {
            String currentPrice = "";
            SkuDetails firstSetDetails = purchaseController.getFirstSetDetails();
            SkuDetails secondSetDetails = purchaseController.getSecondSetDetails();
            SkuDetails gameSetDetails = purchaseController.getGameSetDetails();
            SkuDetails findWordSetDetails = purchaseController.getFindWordSetDetails();
            SkuDetails puzzleSetDetails = purchaseController.getPuzzleSetDetails();


            if (firstSetDetails != null && secondSetDetails != null && gameSetDetails != null && findWordSetDetails != null && puzzleSetDetails != null) {
                long price = firstSetDetails.getPriceAmountMicros() + secondSetDetails.getPriceAmountMicros() + gameSetDetails.getPriceAmountMicros()  + findWordSetDetails.getPriceAmountMicros() + puzzleSetDetails.getPriceAmountMicros();
                currentPrice = formatPrice(price, firstSetDetails.getPriceCurrencyCode());
            }

            return currentPrice;
        }

        /**
         * Titles come from string resources, except the special offer, whose title is read from
         * remote config; unknown codes yield "".
         */
        private String getOfferTextForItem(int viewType) {
            switch (viewType) {
                case FIRST_SET:
                    return getString(R.string.first_set_offer);

                case SECOND_SET:
                    return getString(R.string.second_set_offer);

                case GAME_SET:
                    return getString(R.string.game_set_offer);

                case FIND_WORD_SET:
                    return getString(R.string.find_word_set_offer);

                case PUZZLE_SET:
                    return getString(R.string.puzzle_offer);

                case SPECIAL_OFFER:
                    return FlashCardsApplication.getInstance().remoteConfigGetString(R.string.purchases_menu_special_offer);

                default:
                    return "";
            }
        }

        /**
         * Same code-to-text mapping as the titles, for the description line; the special offer
         * again reads from remote config.
         */
        private String getOfferDescriptionForItem(int viewType) {
            switch (viewType) {
                case FIRST_SET:
                    return getString(R.string.first_set_offer_description);

                case SECOND_SET:
                    return getString(R.string.second_set_offer_description);

                case GAME_SET:
                    return getString(R.string.game_set_offer_description);

                case FIND_WORD_SET:
                    return getString(R.string.find_word_set_offer_description);

                case PUZZLE_SET:
                    return getString(R.string.puzzle_set_offer_description);

                case SPECIAL_OFFER:
                    return FlashCardsApplication.getInstance().remoteConfigGetString(R.string.purchases_menu_special_offer_description);

                default:
                    return "";
            }
        }

        /**
         * Precondition: the SkuDetails for the row's code must already be loaded, since it is read
         * directly without a null check; RESTORE_ITEM and unknown codes yield "".
         */
        private String getPriceForItem(int viewType) {
            switch (viewType) {
                case FIRST_SET:
                    SkuDetails firstSetDetails = purchaseController.getFirstSetDetails();
                    return formatPrice(firstSetDetails.getPriceAmountMicros(), firstSetDetails.getPriceCurrencyCode());

                case SECOND_SET:
                    SkuDetails secondSetDetails = purchaseController.getSecondSetDetails();
                    return formatPrice(secondSetDetails.getPriceAmountMicros(), secondSetDetails.getPriceCurrencyCode());

                case SPECIAL_OFFER:
                    SkuDetails allInOneDetails = purchaseController.getAllInOneDetails();
                    return formatPrice(allInOneDetails.getPriceAmountMicros(), allInOneDetails.getPriceCurrencyCode());

                case GAME_SET:
                    SkuDetails gameSetDetails = purchaseController.getGameSetDetails();
                    return formatPrice(gameSetDetails.getPriceAmountMicros(), gameSetDetails.getPriceCurrencyCode());

                case FIND_WORD_SET:
                    SkuDetails findWordSetDetails = purchaseController.getFindWordSetDetails();
                    return formatPrice(findWordSetDetails.getPriceAmountMicros(), findWordSetDetails.getPriceCurrencyCode());

                case PUZZLE_SET:
                    SkuDetails puzzleSetDetails = purchaseController.getPuzzleSetDetails();
                    return formatPrice(puzzleSetDetails.getPriceAmountMicros(), puzzleSetDetails.getPriceCurrencyCode());

                default:
                    return "";
            }
        }

        /**
         * Caches the views of item_purchase so binding does not search the layout each time.
         */
        class PurchaseViewHolder extends RecyclerView.ViewHolder {

            AppCompatImageView specialOffer;
            AppCompatTextView tvOffer;
            AppCompatTextView tvOfferDescription;
            AppCompatTextView tvCurrentPrice;
            AppCompatTextView tvLastPrice;
            View btnBuy;

            PurchaseViewHolder(View itemView) {
                super(itemView);
                specialOffer = itemView.findViewById(R.id.image_special_offer);
                tvOffer = itemView.findViewById(R.id.text_special_offer);
                tvOfferDescription = itemView.findViewById(R.id.text_offer_description);
                tvCurrentPrice = itemView.findViewById(R.id.text_current_price);
                tvLastPrice = itemView.findViewById(R.id.text_last_price);
                btnBuy = itemView.findViewById(R.id.btn_buy);
            }
        }

        /**
         * Holds only the restore button of item_restore_purchases.
         */
        class RestorePurchaseViewHolder extends RecyclerView.ViewHolder {
            View btnRestore;

            RestorePurchaseViewHolder(View itemView) {
                super(itemView);
                btnRestore = itemView.findViewById(R.id.btn_restore);
            }
        }
    }

    /**
     * Maps a row code to its controller buy call, with GAME_SET going to buyFindCardPack;
     * RESTORE_ITEM and unknown codes do nothing.
     */
    private void runPurchaseFlowForItem(int viewType) {
        switch (viewType) {
            case SPECIAL_OFFER:
                purchaseController.buyAll(this);
                break;
            case FIRST_SET:
                purchaseController.buyFirstPack(this);
                break;
            case SECOND_SET:
                purchaseController.buySecondPack(this);
                break;
            case GAME_SET:
                purchaseController.buyFindCardPack(this);
                break;
            case PUZZLE_SET:
                purchaseController.buyPuzzlePack(this);
                break;
            case FIND_WORD_SET:
                purchaseController.buyFindWordCardPack(this);
                break;
        }
    }

    /**
     * Opens the form URL with ACTION_VIEW; if starting it throws, for example because no app
     * handles the link, a short toast is shown instead.
     */
    private void goToWebsite() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform?usp=sf_link"));
        try {
            startActivity(browserIntent);
        } catch (Exception e) {
            Toast.makeText(PurchaseActivity.this, R.string.cant_open_website, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the set id from the "cardsets" extra, which is 0 when it is absent.
     */
    private int getParentSetId() {
        Intent intent = getIntent();
        return intent.getIntExtra("cardsets", 0);
    }

    /**
     * Gives every row a bottom offset and zero on the other sides, which sets the gap between
     * stacked rows.
     */
    class RecyclerViewMargin extends RecyclerView.ItemDecoration {
        final int margin;

        public RecyclerViewMargin() {
            // Resolved to pixels once, when the decoration is created in onCreate.
            margin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = margin;
        }
    }

    private boolean isOnline() {
        return Utils.isNetworkConnected(this);
    }

    private void showNoInternetConnectionDialog() {
        // Skipped while the activity is finishing, since showing a dialog on a finishing window
        // can fail.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.no_internet_connection)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Divides micros by 1,000,000, formats the result with two decimals and appends a space and
     * the currency code, so 1990000 and "USD" give "1.99 USD". The pattern uses the default
     * locale's symbols, so the separator may be a comma, as in "1,99 EUR".
     */
    private String formatPrice(long currencyValueInMicros, String currencyCode) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(currencyValueInMicros / 1000000.0) + " " + currencyCode;
    }
}
