/*
 * Robolectric tests for AssetsLoadingManager. Each test writes under the app's files directory at
 * assetpacks/PACK/assets, the folder that packFolder builds, and then checks what the manager and
 * the screens report. One test copies an asset picture into a pack and opens the cards screen on a
 * starred card that uses it. One creates a pack folder, reloads the packs and counts completion
 * events on the bus. One creates the folder and then runs the application's onCreate again.
 */
package com.vallavio.android.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.vallavio.android.flashcards.cards.CardsActivity;
import com.vallavio.android.flashcards.events.AssetDownloadCompletedEvent;
import com.vallavio.android.flashcards.model.Card;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class AssetsLoadingManagerTest {

    private static final String FREE_PACK = "ru_inapp_FreeContentOnDemand";
    private static final String PAID_PACK = "ru_inapp_InAppContentOnDemand";

    private static File packFolder(String pack) {
        return new File(FlashCardsApplication.getInstance().getFilesDir(), "assetpacks/" + pack + "/assets");
    }

    /**
     * A bus subscriber that counts AssetDownloadCompletedEvent posts while it is registered.
     */
    public static class CompletedPacks {
        int count;

        @Subscribe
        public void onCompleted(AssetDownloadCompletedEvent event) {
            count++;
        }
    }

    @Test
    public void pictureOnlyInPackLoadsOnCardsScreen() throws Exception {
        AssetsLoadingManager assets = FlashCardsApplication.getInstance().getAssetsLoadingManager();
        // The picture must be absent before the copy, so the non-null stream checked later can
        // only come from the pack folder.
        assertNull(assets.getValidStream("cards/pack_card.jpg"));
        try (InputStream picture = assets.getValidStream("cards/red_circle.jpg")) {
            FileUtils.writeByteArrayToFile(new File(packFolder(PAID_PACK), "cards/pack_card.jpg"), IOUtils.toByteArray(picture));
        }
        assertNotNull(assets.getValidStream("cards/pack_card.jpg"));

        StarsRepository.getInstance().addCard(new Card("pack card", "pack_card"));
        Intent starred = Screens.intent(CardsActivity.class, "com.vallavio.android.flashcards.ACTIVE_CARD_POSITION", -100);
        CardsActivity cards = Screens.start(CardsActivity.class, starred);
        ImageView image = cards.findViewById(R.id.card_image);
        // A non-null bitmap shows that the card image was decoded from the file written into the
        // pack.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void fetchCompletesPackThatIsThereOnly() {
        Screens.idle();
        AssetsLoadingManager assets = FlashCardsApplication.getInstance().getAssetsLoadingManager();
        assertFalse(assets.isPackReady(FREE_PACK));
        assertTrue(packFolder(FREE_PACK).mkdirs());
        CompletedPacks completed = new CompletedPacks();
        FlashCardsApplication.getInstance().getBus().register(completed);
        // Only the free pack's folder exists, so exactly one completion event is expected and the
        // paid pack stays not ready.
        assets.reloadPacks();
        Screens.idle();
        FlashCardsApplication.getInstance().getBus().unregister(completed);
        assertEquals(1, completed.count);
        assertTrue(assets.isPackReady(FREE_PACK));
        assertFalse(assets.isPackReady(PAID_PACK));
    }

    @Test
    public void packOnDeviceAtStartIsReady() {
        assertTrue(packFolder(FREE_PACK).mkdirs());
        // onCreate is called again directly, so startup runs with the pack folder already in
        // place.
        FlashCardsApplication.getInstance().onCreate();
        assertTrue(FlashCardsApplication.getInstance().getAssetsLoadingManager().isPackReady(FREE_PACK));
    }
}
