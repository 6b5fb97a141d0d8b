/*
 * Resolves an asset path against three sources in a fixed order: the app's own assets, then the
 * "ru_inapp_FreeContentOnDemand" pack, then the "ru_inapp_InAppContentOnDemand" pack. It returns
 * the first match as a stream or as a file descriptor. When no source has the file, it logs a
 * FileNotFoundException through logAsset and returns null.
 */
package com.vallavio.android.flashcards

import android.content.res.AssetFileDescriptor

import com.vallavio.android.flashcards.util.logAsset
import com.squareup.otto.Bus

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

class AssetsLoadingManager(app: AbstractFlashCardsApplication, eventBus: Bus) :
    AbstractAssetsLoadingManager(app, eventBus) {

    /**
     * Substring match over in-progress pack names, the counterpart of isFreePackLoading.
     */
    val isNonFreePackLoading: Boolean
        get() {
            for (pack in packsInProgress) {
                if (pack.contains("InAppContentOnDemand")) return true
            }
            return false
        }

    override fun getValidStream(filePath: String): InputStream? {
        val inputStream = getInputStream(filePath)
        if (inputStream != null) {
            return inputStream
        }
        val freePackDir = getAbsoluteAssetPath("ru_inapp_FreeContentOnDemand")
        // The pack directory ends with a separator, so plain concatenation works, e.g.
        // ".../assets/" + "cards/cat.jpg".
        val freePackFile = File(freePackDir + filePath)
        return if (freePackFile.exists()) {
            FileInputStream(freePackFile)
        } else {
            val nonFreePackDir = getAbsoluteAssetPath("ru_inapp_InAppContentOnDemand")
            val nonFreePackFile = File(nonFreePackDir + filePath)
            if (nonFreePackFile.exists()) {
                FileInputStream(nonFreePackFile)
            } else {
                logAsset(FileNotFoundException("Valid stream for $filePath is not found"))
                null
            }
        }
    }

    /**
     * Same lookup order as getValidStream; files found in a pack are opened read-only through
     * getExtFileDescriptor.
     */
    override fun getValidFileDescriptor(filePath: String): AssetFileDescriptor? {
        val fileDescriptor = getFileDescriptor(filePath)
        if (fileDescriptor != null) {
            return fileDescriptor
        }
        val freePackDir = getAbsoluteAssetPath("ru_inapp_FreeContentOnDemand")
        val freePackFile = File(freePackDir + filePath)
        return if (freePackFile.exists()) {
            getExtFileDescriptor(freePackFile)
        } else {
            val nonFreePackDir = getAbsoluteAssetPath("ru_inapp_InAppContentOnDemand")
            val nonFreePackFile = File(nonFreePackDir + filePath)
            if (nonFreePackFile.exists()) {
                getExtFileDescriptor(nonFreePackFile)
            } else {
                logAsset(FileNotFoundException("Valid file descriptor for $filePath is not found"))
                null
            }
        }
    }
}
