/*
 * Supplies the card set lists for each game type and builds the slideshow list. The slideshow list
 * trims unpurchased packs to their first six sets, based on what PurchaseController reports as
 * owned.
 */
package com.vallavio.android.flashcards.model

import android.content.Context

import com.vallavio.android.flashcards.FlashCardsApplication
import com.vallavio.android.flashcards.PurchaseController

class ExpansionFileInfoManager(context: Context) : AbstractExpansionFileInfoManager(context) {

    /**
     * Maps setType 0 to 6 onto the lists of the application-wide instance from
     * FlashCardsApplication, not onto this object's lists. Any other value throws
     * IllegalStateException.
     */
    override fun getGameCardSet(setType: Int): List<CardSet> {
        return when (setType) {
            0 -> FlashCardsApplication.getInstance().expansionFileInfoManager.firstCardSets
            1 -> FlashCardsApplication.getInstance().expansionFileInfoManager.secondCardSets
            2 -> FlashCardsApplication.getInstance().expansionFileInfoManager.adsCardSets
            3 -> FlashCardsApplication.getInstance().expansionFileInfoManager.findCardGameSets
            4 -> FlashCardsApplication.getInstance().expansionFileInfoManager.findWordGameSets
            5 -> FlashCardsApplication.getInstance().expansionFileInfoManager.puzzleSets
            6 -> FlashCardsApplication.getInstance().expansionFileInfoManager.getSlideshowSets()
            else -> throw IllegalStateException("There is no card set for type $setType")
        }
    }

    fun getSlideshowSets(): List<CardSet> {
        val cardSets: MutableList<CardSet> = ArrayList()
        val purchaseController = PurchaseController.getInstance()

        // Any of these three purchases unlocks the whole first pack; otherwise only its first six
        // sets are used. subList throws IndexOutOfBoundsException if the pack holds fewer than
        // six.
        if (purchaseController.isAllInOnePurchaseOwned || purchaseController.isNewPurchaseOwned || purchaseController.isOldPurchaseOwned) {
            cardSets.addAll(firstCardSets)
        } else {
            cardSets.addAll(firstCardSets.subList(0, 6))
        }

        // Example: with ten first and eight second sets and nothing owned, the result is 6 + 6 =
        // 12 sets, first pack before second.
        cardSets.addAll(if (purchaseController.isAllInOnePurchaseOwned || purchaseController.isSecondPackOwned) secondCardSets else secondCardSets.subList(0, 6))

        return cardSets
    }

}
