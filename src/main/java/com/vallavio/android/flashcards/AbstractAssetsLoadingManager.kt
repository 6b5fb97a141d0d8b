/*
 * Tracks on-demand asset pack downloads and opens files bundled with the app. Construction takes
 * the app's AssetManager and registers one state listener with the AssetPackManager. That listener
 * keeps two sets up to date and posts progress, transfer, completion and network events to the
 * Otto bus: packsInProgress holds fetches under way, and pendingPacks holds packs requested but
 * not yet completed. addPackToFetch and reloadPacks fill both sets and start fetches. Only
 * COMPLETED clears pendingPacks, so a FAILED or CANCELED pack can be retried by reloadPacks.
 */
package com.vallavio.android.flashcards

import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.content.res.AssetManager
import android.os.ParcelFileDescriptor

import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import com.vallavio.android.flashcards.events.AssetDownloadCompletedEvent
import com.vallavio.android.flashcards.events.AssetDownloadProgressEvent
import com.vallavio.android.flashcards.events.AssetDownloadTransferEvent
import com.vallavio.android.flashcards.events.NoInternetEvent
import com.vallavio.android.flashcards.events.RequestMobileDataLoadingEvent
import com.vallavio.android.flashcards.util.Utils
import com.squareup.otto.Bus

import java.io.File
import java.io.IOException
import java.io.InputStream

import org.apache.commons.io.FilenameUtils

import timber.log.Timber

abstract class AbstractAssetsLoadingManager(
    private val app: AbstractFlashCardsApplication,
    private val eventBus: Bus
) {

    var isMobileLoadDeclined = false
    /**
     * Chooses the reaction to WAITING_FOR_WIFI in showWifiConfirmationDialog; this class only
     * reads it, so the UI side must set it.
     */
    var isMobileNetworkLoadShown = false
    var assetPackManager: AssetPackManager? = null
        private set
    /**
     * Names whose fetch was started and has not yet reached COMPLETED, FAILED or CANCELED;
     * protected so subclasses can inspect it by name fragment.
     */
    protected val packsInProgress: MutableSet<String> = HashSet()
    /**
     * Unlike packsInProgress, an entry stays here after FAILED, CANCELED or an offline request and
     * leaves only on COMPLETED.
     */
    private val pendingPacks: MutableSet<String> = mutableSetOf()
    private var assetManager: AssetManager? = null
    /**
     * Matches by substring, so an in-progress name such as "ru_inapp_FreeContentOnDemand" counts.
     */
    val isFreePackLoading: Boolean
        get() {
            for (pack in packsInProgress) {
                if (pack.contains("FreeContentOnDemand")) return true
            }
            return false
        }
    private val assetPackStateUpdateListener =
        AssetPackStateUpdateListener { state ->
            when (state.status()) {
                AssetPackStatus.FAILED -> {
                    packsInProgress.remove(state.name())
                    Timber.e(
                            "Assets: Asset download FAILED: Name: " +
                            state.name() +
                            ". Code: " +
                            state.errorCode()
                    )
                }
                AssetPackStatus.CANCELED -> {
                    Timber.d("Assets: Asset %s download CANCELED", state.name())
                    packsInProgress.remove(state.name())
                }
                AssetPackStatus.COMPLETED -> {
                    packsInProgress.remove(state.name())
                    pendingPacks.remove(state.name())
                    Timber.d("Assets: Asset %s download COMPLETED", state.name())
                    eventBus.post(AssetDownloadCompletedEvent(state.name()))
                }
                AssetPackStatus.DOWNLOADING -> {
                    val downloaded = state.bytesDownloaded()
                    val totalSize = state.totalBytesToDownload()
                    // Example: 25 of 100 bytes gives 25.0; the event gets the value truncated by
                    // toInt, so 99.9 is posted as 99.
                    val percent = 100.0 * downloaded / totalSize
                    Timber.d(
                            "Assets: Download pack %s percent done = %.2f",
                            state.name(),
                            percent
                    )
                    eventBus.post(
                        AssetDownloadProgressEvent(
                            state.name(),
                            percent.toInt()
                        )
                    )
                }
                AssetPackStatus.PENDING -> Timber.d("Assets: download pending")
                AssetPackStatus.NOT_INSTALLED ->
                    Timber.d("Assets: Asset %s download NOT_INSTALLED", state.name())
                AssetPackStatus.TRANSFERRING -> {
                    eventBus.post(
                        AssetDownloadTransferEvent(
                            state.name()
                        )
                    )
                    Timber.d(
                            "Assets: Transferring pack " +
                            state.name() +
                            " percent done = " +
                            state.transferProgressPercentage()
                    )
                }
                AssetPackStatus.WAITING_FOR_WIFI -> {
                    Timber.d("Assets: Asset %s download WAITING_FOR_WIFI", state.name())
                    // Play holds this download until Wi-Fi is available or the user allows mobile
                    // data.
                    showWifiConfirmationDialog()
                }
                AssetPackStatus.UNKNOWN ->
                    Timber.d("Assets: Asset %s download UNKNOWN", state.name())
            }
        }

    /**
     * Properties initialize in declaration order, so the listener already exists when
     * initAssetPackManager registers it.
     */
    init {
        initInstallTimeAssets()
        initAssetPackManager()
    }

    private fun initInstallTimeAssets() {
        try {
            // A context for the app's own package with no flags; on NameNotFoundException
            // assetManager stays null.
            val appContext = app.createPackageContext(app.packageName, 0)
            assetManager = appContext.assets
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e)
        }
    }

    private fun initAssetPackManager() {
        // assetPackManager is only assigned here, so the listener is registered at most once per
        // instance.
        if (assetPackManager == null) {
            assetPackManager = AssetPackManagerFactory.getInstance(app.applicationContext)
            assetPackManager!!.registerListener(assetPackStateUpdateListener)
        }
    }

    fun addPackToFetch(assetName: String) {
        // Skips the fetch when the pack already has a location on the device.
        if (getAbsoluteAssetPath(assetName) == null) {
            pendingPacks.add(assetName)
            // Offline, the pack is still left in pendingPacks, so a later reloadPacks fetches it.
            if (Utils.isNetworkConnected(app.applicationContext)) {
                packsInProgress.add(assetName)
                assetPackManager!!.fetch(listOf(assetName))
            } else {
                eventBus.post(NoInternetEvent())
            }
        }
    }

    fun getAbsoluteAssetPath(assetPack: String): String? {
        // Play Core returns null here while the pack is not installed on the device.
        val assetLocation = assetPackManager?.getPackLocation(assetPack)
        if (assetLocation == null) {
            Timber.d("Asset path for $assetPack is not ready")
            return null
        }
        // Concatenating with an empty name adds a trailing separator, e.g. "/x/assets" becomes
        // "/x/assets/", so callers can append a relative file path directly.
        return FilenameUtils.concat(assetLocation.assetsPath(), "")
    }

    fun getInputStream(fileName: String): InputStream? {
        return try {
            // Reads from the installed app's assets; a missing file raises IOException, which
            // becomes null so callers can try pack directories.
            assetManager!!.open(fileName)
        } catch (e: IOException) {
            null
        }
    }

    fun getFileDescriptor(fileName: String): AssetFileDescriptor? {
        return try {
            // openFd also throws for assets stored compressed, which likewise ends as null.
            assetManager!!.openFd(fileName)
        } catch (e: IOException) {
            null
        }
    }

    fun getExtFileDescriptor(file: File): AssetFileDescriptor? {
        return try {
            val pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            // Offset 0 with UNKNOWN_LENGTH makes the descriptor cover the whole file.
            AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH)
        } catch (e: IOException) {
            null
        }
    }

    private fun showWifiConfirmationDialog() {
        if (!isMobileNetworkLoadShown) {
            // The first wait asks the UI for mobile data; once the flag is set, later waits report
            // no internet instead.
            eventBus.post(RequestMobileDataLoadingEvent())
        } else {
            eventBus.post(NoInternetEvent())
        }
    }

    fun confirmLoadByWifi() {
        // Each in-progress pack goes through addPackToFetch again, so packs that already have a
        // location are skipped and offline posts NoInternetEvent.
        for (pack in packsInProgress) {
            addPackToFetch(pack)
        }
    }

    // A pack is ready when it is neither waiting to be fetched nor being downloaded
    fun isPackReady(packName: String): Boolean {
        return !pendingPacks.contains(packName) && !packsInProgress.contains(packName)
    }

    fun isImageAssetReady(path: String): Boolean {
        // Card images live under cards/ as JPEG; this opens a stream only to test existence.
        return getValidStream("cards/$path.jpg")?.use { true } ?: false
    }

    abstract fun getValidStream(filePath: String): InputStream?
    abstract fun getValidFileDescriptor(filePath: String): AssetFileDescriptor?
    fun reloadPacks() {
        // All pending packs are marked in progress and fetched in a single call; with none pending
        // nothing is sent.
        if (pendingPacks.isNotEmpty()) {
            packsInProgress.addAll(pendingPacks)
            assetPackManager?.fetch(pendingPacks.toList())
        }
    }

    val isPendingPacks: Boolean
        get() = pendingPacks.isNotEmpty()
}
