/*
 * Loads ads for one placement by running several ad requests at once, ranked by their index in the
 * placement's request list, and reports one result per load to the listener. load() starts
 * loadAd() on an IO coroutine, and loadAd() starts parallelCount tasks. Each task that fails takes
 * the next unstarted index from requestCount, until an ad fills or the list runs out. Filled ads
 * go into adCache under their request index, and pollAd() drains it lowest index first.
 * finishLoad() turns the first outcome into the single success or error callback, guarded by
 * finished.
 */
package app.ad.parallel

import android.util.SparseArray
import android.util.SparseBooleanArray
import app.ad.core.AdCancelListener
import app.ad.core.AdLoader
import app.ad.core.adapter.AdAdapterFactory
import app.ad.core.adapter.AdAdapterParams
import app.ad.core.model.AdItem
import app.ad.report.AdReporter
import app.ad.report.AdSkipGate
import app.common.CommonEnv
import app.util.AppHelper
import com.dorverel.transfer.feature.ad.mediator.entity.AdPlacement
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume

class AdLoaderParallel(
    val adPlacement: AdPlacement,
    val adapterFactory: AdAdapterFactory,
    val configVer: String
) : AdLoader {
    
    val tag = "AdLoaderParallel"
    
    /**
     * Filled ads keyed by request index; SparseArray keeps its keys ascending, so position 0
     * always holds the highest-priority ad in the cache.
     */
    val adCache = SparseArray<AdItem>()
    /**
     * Indexes whose adapter load is in flight, read and written under a lock on this array,
     * because the tasks and adapter callbacks run on other threads.
     */
    val loadingIndexes = SparseBooleanArray()
    /**
     * Next request index to hand out; it starts at parallelCount because the first tasks already
     * take the indexes below it.
     */
    val requestCount = AtomicInteger(0)
    /**
     * True from load() until the first ad fills or every task has ended; once it is false, failing
     * tasks stop taking further indexes.
     */
    val loading = AtomicBoolean(false)
    
    var requestId = ""
    var loadStartTime = 0L
    var loadListener: AdLoader.AdLoadListener? = null
    var cancelListener: AdCancelListener? = null
    /**
     * Pending waitTime finish, started when a lower-priority ad fills while a higher-priority
     * request is still loading.
     */
    var timeoutJob: Job? = null
    /**
     * Set by finishLoad so that only the first outcome of a load is reported; load() clears it
     * before each new attempt.
     */
    var finished = false
    
    /**
     * Removes and returns the cached ad with the lowest request index, or null when nothing is
     * cached.
     */
    override fun pollAd(): AdItem? {
        if (adCache.size() > 0) {
            val item = adCache.valueAt(0)
            AppHelper.logChunkedInfo(tag, "getAd -> id: ${adPlacement.id}, type: ${item.type}_${item.unitId}, index: ${adCache.keyAt(0)}")
            adCache.removeAt(0)
            return item
        }
        return null
    }
    
    /**
     * Checks only index 0, so it returns true even while lower-priority ads are still cached.
     */
    override fun isCacheEmpty(): Boolean {
        return adCache.get(0) == null
    }
    
    override fun hasCachedAd(): Boolean {
        return adCache.size() > 0
    }
    
    /**
     * Suspends until the request at index has an outcome and resumes with true only when an ad is
     * cached for it. Checks run in this order: an existing cache entry, then an invalid request
     * (code 6), no adapter (code 7), the skip gate (code 9), and finally the real load.
     */
    private suspend fun requestAd(index: Int, adName: String): Boolean {
        return suspendCancellableCoroutine { cont ->
            AppHelper.logChunkedInfo(tag, "requestAd($adName) -> index: $index")
            
            if (adCache.get(index) != null) {
                AppHelper.logChunkedInfo(tag, "requestAd -> had cache")
                cont.resume(true)
                return@suspendCancellableCoroutine
            }
            
            val adRequest = adPlacement.adRequests.getOrNull(index)
            if (adRequest == null || adRequest.unitid.isNullOrEmpty()) {
                AppHelper.logChunkedInfo(tag, "requestAd -> request error")
                AdReporter.reportFail(adPlacement, "", 6, configVer, requestId, loadStartTime)
                cont.resume(false)
                return@suspendCancellableCoroutine
            }
            
            // Marked before the adapter starts, so that loadTask treats this request as still in
            // flight.
            synchronized(loadingIndexes) { loadingIndexes.put(index, true) }
            
            // Runs once per outcome: it clears the in-flight mark, caches a filled ad and resumes
            // requestAd. Resuming an already resumed continuation throws, and the catch prints
            // that instead of failing the caller.
            val callback = { ad: AdItem? ->
                synchronized(loadingIndexes) {
                    loadingIndexes.delete(index)
                    if (ad != null) {
                        adCache.put(index, ad)
                    }
                }
                try {
                    cont.resume(ad != null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            
            val adapter = adapterFactory.createAdapter(adRequest.platform, adPlacement.format)
            if (adapter == null) {
                AdReporter.reportFail(adPlacement, adRequest.unitid, 7, configVer, requestId, System.currentTimeMillis(), adRequest.platform)
                callback(null)
            } else if (AdSkipGate.shouldSkipLoad(adRequest)) {
                AppHelper.logChunkedInfo(tag, "skip by too many no fill")
                AdReporter.reportFail(adPlacement, adRequest.unitid, 9, configVer, requestId, System.currentTimeMillis(), adRequest.platform)
                callback(null)
            } else {
                val startTime = System.currentTimeMillis()
                AdReporter.reportStart(adPlacement, configVer, requestId, adRequest.unitid, adRequest.platform)
                AppHelper.logChunkedInfo(tag, "actRequestAd -> index: $index, id: ${adPlacement.id}, type: ${adRequest.platform}_${adPlacement.format}, adId: ${adRequest.unitid}")
                
                // The listener reports the per-request result and then calls callback, which
                // resumes this coroutine.
                adapter.load(CommonEnv.context, AdAdapterParams(), AdRequestListener(this, index, adRequest, startTime, callback))
            }
        }
    }
    
    /**
     * Runs one request. If it fails while no ad has filled yet, the same coroutine moves on to the
     * next unclaimed index.
     */
    suspend fun loadTask(index: Int, adName: String) {
        val success = requestAd(index, adName)
        AppHelper.logChunkedInfo(tag, "requestAdFinish($adName) -> index: $index, isSuccess: $success")
        
        if (success) {
            loading.set(false)
            val adId = adPlacement.adRequests.getOrNull(index)?.unitid ?: ""
            
            // Finish at once unless a higher-priority request is still loading; then wait up to waitTime.
            if (synchronized(loadingIndexes) { loadingIndexes.size() == 0 || (index < loadingIndexes.keyAt(0)) }) {
                // Key 0 is the lowest index in flight. For example, with 0 and 2 loading, a fill
                // at 1 fails 1 < 0 and starts the timer. A later fill at 0 sees only 2 left, so 0
                // < 2 cancels the timer and finishes at once.
                timeoutJob?.cancel()
                timeoutJob = null
                finishLoad(this@AdLoaderParallel, 0, null, adId)
            } else if (timeoutJob == null) {
                timeoutJob = GlobalScope.launch(Dispatchers.IO) {
                    delay(adPlacement.waitTime)
                    finishLoad(this@AdLoaderParallel, 0, null, adId)
                    timeoutJob = null
                }
            }
        } else if (loading.get()) {
            // getAndIncrement gives each index to exactly one task. For example, with
            // parallelCount 2 and 4 requests, the first failure takes 2 and the next takes 3.
            // Another failure gets 4, which is out of range, so that task ends.
            val nextIndex = requestCount.getAndIncrement()
            if (nextIndex < adPlacement.adRequests.size) {
                loadTask(nextIndex, adName)
            }
        }
    }
    
    private suspend fun loadAd() {
        coroutineScope {
            // Each task starts on the index equal to its position, from 0 up to parallelCount
            // minus one.
            val parallelCount = adPlacement.parallelCount
            requestCount.set(parallelCount)
            
            val jobs = mutableListOf<Deferred<Unit>>()
            for (i in 0 until parallelCount) {
                jobs.add(async {
                    loadTask(i, "task${i + 1}")
                })
            }
            
            // Waiting for every task keeps the no-fill check below from running while any request
            // could still fill.
            jobs.forEach { it.await() }
            // Every task has ended, so no request is left to ask: with none filled, the load fails.
            if (loading.getAndSet(false)) {
                finishLoad(this@AdLoaderParallel, 3, "no ad filled", "")
            }
        }
    }
    
    override fun setListener(listener: AdLoader.AdLoadListener?) {
        loadListener = listener
    }
    
    /**
     * Starts a new load only when the format is set, no ad is cached at index 0 and nothing is
     * loading; otherwise it answers at once or does nothing.
     */
    override fun load(listener: AdCancelListener?) {
        cancelListener = listener
        
        var shouldLoad = false
        
        when {
            adPlacement.format.isNullOrEmpty() -> {
                AppHelper.logChunkedInfo(tag, "cancel load, format is null")
                // Cleared first so that a finished flag left by an earlier load does not stop this
                // error from being reported.
                finished = false
                finishLoad(this@AdLoaderParallel, 5, "format is null", "")
            }
            adCache.get(0) != null -> {
                AppHelper.logChunkedInfo(tag, "cancel load, had high priority ad")
                loadListener?.onLoadSuccess()
            }
            loading.get() || loadingIndexes.size() > 0 -> {
                AppHelper.logChunkedInfo(tag, "cancel load, is loading")
            }
            else -> {
                shouldLoad = true
            }
        }
        
        if (shouldLoad) {
            loading.set(true)
            // A fresh requestId ties together every report made during this load.
            requestId = UUID.randomUUID().toString()
            loadStartTime = System.currentTimeMillis()
            finished = false
            
            AdReporter.reportStart(adPlacement, configVer, requestId, "", "mediator")
            
            GlobalScope.launch(Dispatchers.IO) {
                loadAd()
            }
        }
    }
    
    // Reports the load result only once per load: the tasks run on several threads, so one at a time.
    @Synchronized
    fun finishLoad(alp: AdLoaderParallel, code: Int = 0, msg: String? = null, adId: String = "") {
        if (!alp.finished) {
            alp.finished = true
            
            // On success adId is the unit of the ad that filled; the no-fill and format errors
            // pass an empty one.
            if (code == 0) {
                AppHelper.logChunkedInfo(alp.tag, "loadFinish -> onLoadSuccess")
                alp.loadListener?.onLoadSuccess()
                AdReporter.reportSuccess(alp.adPlacement, adId, alp.configVer, alp.requestId, alp.loadStartTime, null)
            } else {
                AppHelper.logChunkedInfo(alp.tag, "loadFinish -> onLoadError, code: $code, msg: $msg")
                alp.loadListener?.onLoadError(code, msg)
                AdReporter.reportFail(alp.adPlacement, adId, code, alp.configVer, alp.requestId, alp.loadStartTime)
            }
        }
    }
}
