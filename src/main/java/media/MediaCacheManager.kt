/*
 * Keeps one disk cache of remote media, capped by least-recently-used eviction, and builds the
 * players' sources and the preloader over it. buildMediaSource and preloadMedia both get their
 * factory from dataSourceFactory, which reads through the same SimpleCache, so bytes fetched by a
 * preload serve a later playback of that url.
 */
package media

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.Downloader
import androidx.media3.exoplayer.offline.ProgressiveDownloader
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import java.io.File

/**
 * One disk cache for remote videos: players read through it, and preloading fills it.
 */
@OptIn(UnstableApi::class)
object MediaCacheManager {
    /**
     * 200 × 1024 × 1024 = 209715200 bytes; beyond that the evictor drops the least recently used
     * data.
     */
    private const val MAX_BYTES = 200L * 1024 * 1024
    private var cache: SimpleCache? = null

    /**
     * Synchronized so two threads can't both see null and open the media folder twice, since
     * SimpleCache allows one instance per folder.
     */
    @Synchronized
    private fun cache(context: Context): SimpleCache = cache ?: SimpleCache(
        File(context.applicationContext.cacheDir, "media"),
        LeastRecentlyUsedCacheEvictor(MAX_BYTES),
        StandaloneDatabaseProvider(context.applicationContext)
    ).also { cache = it }

    /**
     * FLAG_IGNORE_CACHE_ON_ERROR sends reads to the network when the cache itself fails.
     */
    private fun dataSourceFactory(context: Context) = CacheDataSource.Factory()
        .setCache(cache(context))
        .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context))
        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

    fun buildMediaSource(context: Context, url: String): MediaSource =
        ProgressiveMediaSource.Factory(dataSourceFactory(context)).createMediaSource(MediaItem.fromUri(url))

    /** Downloads the whole file into the cache on the calling thread, reporting progress. */
    fun preloadMedia(context: Context, url: String, listener: Downloader.ProgressListener) {
        ProgressiveDownloader(MediaItem.fromUri(url), dataSourceFactory(context)).download(listener)
    }
}
