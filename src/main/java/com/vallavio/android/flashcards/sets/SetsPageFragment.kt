/*
 * Allows a card click only when the hosting SetsActivity reports everything owned or pre-purchase.
 */
package com.vallavio.android.flashcards.sets

class SetsPageFragment : AbstractSetsPageFragment() {
    override fun isCardClickAdditionalRequirements(): Boolean {
        val activity = requireActivity() as SetsActivity
        return activity.isAllOwned || activity.isPrePurchase
    }
}
