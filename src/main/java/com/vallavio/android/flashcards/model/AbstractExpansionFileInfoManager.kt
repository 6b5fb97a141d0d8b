/*
 * Parses cardsets.json from the app assets into one JsonObject when the manager is built. Six of
 * that object's top-level arrays are then turned into CardSet lists and kept as properties.
 * Subclasses map a set type to one of these lists through getGameCardSet.
 */
package com.vallavio.android.flashcards.model

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Card sets of every list, read once from the data file cardsets.json in the assets.
 */
abstract class AbstractExpansionFileInfoManager(context: Context) {

    /**
     * This property has to stay above the list properties, because Kotlin runs initializers top to
     * bottom and cardSets reads data.
     */
    private val data: JsonObject = context.assets.open("cardsets.json").reader().use {
        Gson().fromJson(it, JsonObject::class.java)
    }

    val firstCardSets: List<CardSet> = cardSets("firstCardSets")
    val secondCardSets: List<CardSet> = cardSets("secondCardSets")
    val adsCardSets: List<CardSet> = cardSets("adsCardSets")
    val findCardGameSets: List<CardSet> = cardSets("findCardGameSets")
    val findWordGameSets: List<CardSet> = cardSets("findWordGameSets")
    val puzzleSets: List<CardSet> = cardSets("puzzleSets")

    private fun cardSets(key: String): List<CardSet> =
        Gson().fromJson(data.get(key), object : TypeToken<List<CardSet>>() {}.type)

    abstract fun getGameCardSet(setType: Int): List<CardSet>
}
