/*
 * Builds Coil image loaders and requests for network, content-URI and resource images, either as
 * suspend loaders that return Bitmaps or as Compose painters. The suspend functions run a request
 * on a loader supplied by the caller and capture the result through a success target. The
 * composables build a request with memory and disk cache keys and pass it to
 * rememberAsyncImagePainter. Network URLs in the composables first go through rememberImgUrl,
 * which switches them to https, while cache keys default to the unmodified URL through
 * defaultKeyBuilder.
 */
package app.image2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import app.common.ImageDefaults
import app.net.BaseUrlInterceptor
import app.net.NetworkSettings
import coil.ImageLoader
import coil.ComponentRegistry
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.decode.VideoFrameDecoder
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import coil.transform.Transformation
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import video.rememberBlurHashBitmap

/**
 * Keeps no state: the suspend loaders get their ImageLoader from the caller, and most composables
 * use whatever loader rememberAsyncImagePainter resolves.
 */
object ImageLoaders {
    /**
     * 创建一个新的ImageLoader实例
     * @param context 应用上下文
     * @return ImageLoader 实例
     */
    fun createImageLoader(context: Context): ImageLoader {
        // Only one animated decoder is registered: ImageDecoderDecoder needs the platform
        // ImageDecoder from API 28, so older devices get GifDecoder instead.
        val componentsRegistry = ComponentRegistry.Builder().apply {
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                add(coil.decode.ImageDecoderDecoder.Factory())
            } else {
                add(coil.decode.GifDecoder.Factory())
            }
            // Coil asks decoder factories in the order they are added, so the animated image
            // decoder above gets the first chance at each source before these two.
            add(ImageDecoderFactory())
            add(VideoFrameDecoder.Factory()) // video frame decoder
        }.build()

        // The disk cache ignores the server's cache headers, so images are stored and reused
        // whatever those headers say. Without a stored base URL no client is set, and Coil builds
        // its own default one.
        val imageLoader = ImageLoader.Builder(context)
            .respectCacheHeaders(false)
            .crossfade(true)
            .components(componentsRegistry)
            .diskCachePolicy(CachePolicy.ENABLED)
            .networkCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            // The network setting sends image requests to its base URL too.
            .apply { NetworkSettings.readBaseUrl()?.let { okHttpClient(OkHttpClient.Builder().addInterceptor(BaseUrlInterceptor(it)).build()) } }
            .build()

        return imageLoader
    }


    /**
     * 从URL创建缓存Key的默认函数
     * @param url 输入URL
     * @return 生成的缓存Key字符串
     */
    fun defaultKeyBuilder(url: String): String {
        // Every request that relies on a default key calls this, so changing its output would stop
        // entries cached under earlier keys from matching.
        return url  // 直接使用URL作为缓存Key
    }


    /**
     * 从Uri加载Bitmap图像
     * @param context 应用上下文
     * @param imageLoader ImageLoader实例
     * @param uri 图片Uri
     * @return Bitmap? 或null（如果转换失败）
     */
    suspend fun loadBitmapFromUri(
        context: Context,
        imageLoader: ImageLoader,
        uri: Uri
    ): Bitmap? {
        // Only the success callback writes here, so on error the value stays null and null is
        // returned.
        var loadedBitmap: Bitmap? = null
        val request = ImageRequest.Builder(context)
            .data(uri) // 使用内容解析URI。
            .allowHardware(false) // 禁用硬件Bitmap，以便我们可以干预结果
            .memoryCacheKey(uri.toString()) // 从URI获取缓存Key
            .diskCacheKey(uri.toString()) // 从URI获取缓存Key
            .target {
                // 成功获取Bitmap，存储结果
                val drawable = it as BitmapDrawable
                loadedBitmap = drawable.bitmap
            }
            .build()

        // execute suspends until the request completes and runs the target before it returns, so
        // the next line sees the result.
        imageLoader.execute(request) // 使用可复用的ImageLoader执行Bitmap加载请求
        return loadedBitmap
    }

    /**
     * 在协程中使用的异步加载函数
     * @param context 应用上下文
     * @param imageLoader ImageLoader实例
     * @param url 网络URL
     * @param cacheKey 自定义缓存Key，为null时使用URL作为Key
     * @return Bitmap? 或null（如果加载失败）
     */
    suspend fun loadBitmapFromUrl(
        context: Context,
        imageLoader: ImageLoader,
        url: String?,
        cacheKey: String? = null
    ): Bitmap? {
        if (url.isNullOrBlank()) return null
        // Without cacheKey the URL string is both the memory key and the disk key, so this
        // function and preloadImage share cache entries for the same URL.
        val key = cacheKey ?: defaultKeyBuilder(url)
        var loadedBitmap: Bitmap? = null
        val request = ImageRequest.Builder(context).data(url).allowHardware(false) // 禁用硬件Bitmap，以便我们可以干预结果
            .memoryCacheKey(key) // 缓存Key
            .diskCacheKey(key) // 缓存Key
            .target {
                // 成功获取Bitmap，存储结果
                val drawable = it as BitmapDrawable
                loadedBitmap = drawable.bitmap
            }.build()
        imageLoader.execute(request)
        return loadedBitmap
    }

    /**
     * 预加载图片（适用于无返回需求）
     * @param context 应用上下文
     * @param imageLoader ImageLoader实例
     * @param url 网络URL
     */
    suspend fun preloadImage(
        context: Context,
        imageLoader: ImageLoader,
        url: String?
    ) {
        // Only warms the caches: no target is attached and the result is dropped, and unlike the
        // two Bitmap loaders, hardware bitmaps are not disabled.
        if (url.isNullOrBlank()) return

        val request = ImageRequest.Builder(context)
            .data(url)
            .memoryCacheKey(defaultKeyBuilder(url)) // 从URL获取缓存Key
            .diskCacheKey(defaultKeyBuilder(url)) // 从URL获取缓存Key
            .build()

        imageLoader.execute(request)
    }




    /**
     * 按资源ID加载图片，资源ID作为内存缓存Key
     */
    @Composable
    fun rememberCacheAsyncImage(
        model: Int,
        contentScale: ContentScale = ContentScale.FillBounds,
    ): AsyncImagePainter {
        // The resource ID's decimal string is the memory key, so ID 2131230720 is cached as
        // "2131230720"; Scale.FILL makes the image cover the requested size.
        val context = LocalContext.current
        val asyncImagePainter = rememberAsyncImagePainter(
            ImageRequest.Builder(context)
                .memoryCacheKey(model.toString()) // Memory cache key.
                .data(model)
                .scale(Scale.FILL)
                .build(),
            contentScale = contentScale
        )
        return asyncImagePainter
    }

    /**
     *
     * 用于正常加载的封装函数
     * @param uri          uri
     * @param cacheKey 指定图片的 cacheKey
     * @param placeholder 默认图片
     * @param error 加载失败时显示的图片
     */
    @Composable
    fun rememberCacheAsyncImage(
        uri: Uri?,
        cacheKey: String? = uri?.toString(),
        placeholder: Int? = null,
        error: Int? = ImageDefaults.PLACEHOLDER,
        contentScale: ContentScale = ContentScale.Crop
    ): AsyncImagePainter {
        val context = LocalContext.current

        // Blank keys become null for all three cache keys, so Coil falls back to its own keys. A
        // non-blank key also sets placeholderMemoryCacheKey, which lets an image already in memory
        // under that key show at once while the request loads.
        val imgRequest = ImageRequest.Builder(context)
            .data(uri)
            .apply {
                // The placeholder is added only when given; error defaults to
                // ImageDefaults.PLACEHOLDER, and passing null leaves no error image.
                if (placeholder != null) {
                    placeholder(placeholder)
                }
                if (error != null) {
                    error(error)
                }
            }
            .placeholderMemoryCacheKey(cacheKey?.takeIf { it.isNotBlank() })
            .memoryCacheKey(cacheKey?.takeIf { it.isNotBlank() })
            .diskCacheKey(cacheKey?.takeIf { it.isNotBlank() })
            .scale(Scale.FILL)
            .build()

        val asyncImagePainter = rememberAsyncImagePainter(
            imgRequest,
            contentScale = contentScale
        )
        return asyncImagePainter
    }

    /**
     * Works like the Uri version but for network URLs, adding crossfade, optional transformations
     * and a filterQuality the painter uses when scaling.
     */
    @Composable
    fun rememberCacheAsyncImage(
        imgUrl: String,
        cacheKey: String? = defaultKeyBuilder(imgUrl),
        placeholder: Int? = null,
        error: Int? = ImageDefaults.PLACEHOLDER,
        contentScale: ContentScale = ContentScale.Crop,
        filterQuality: FilterQuality = FilterQuality.Low,
        transformations: List<Transformation> = listOf(),
    ): AsyncImagePainter {
        val context = LocalContext.current
        // The image is fetched from the https form of imgUrl, while the cache keys stay the
        // caller's key, which by default is the unmodified imgUrl. Switching the scheme therefore
        // does not change where the image is cached.
        val https = rememberImgUrl(imgUrl, cacheKey)
        val imgRequest = ImageRequest.Builder(context)
            .data(https)
            .apply {
                if (placeholder != null) {
                    placeholder(placeholder)
                }
                if (error != null) {
                    error(error)
                }
                if (transformations.isNotEmpty()) {
                    transformations(*transformations.toTypedArray())
                }
            }
            .placeholderMemoryCacheKey(cacheKey?.takeIf { it.isNotBlank() })
            .memoryCacheKey(cacheKey?.takeIf { it.isNotBlank() })
            .diskCacheKey(cacheKey?.takeIf { it.isNotBlank() })
            .crossfade(true)
            .scale(Scale.FILL)
            .build()
        val asyncImagePainter = rememberAsyncImagePainter(
            imgRequest,
            contentScale = contentScale,
            filterQuality = filterQuality
        )
        return asyncImagePainter
    }

    /**
     *
     * 用于封面的封装函数
     * @param imgUrl          网络图片的url
     * @param cacheKey 指定图片的 cacheKey
     * @param blurHash     BLURHASH
     * @param error 加载失败时显示的图片
     */
    @Composable
    fun rememberCacheBlurAsyncImage(
        imgUrl: String,
        cacheKey: String? = defaultKeyBuilder(imgUrl),
        blurHash: String? = null,
        error: Int? = ImageDefaults.PLACEHOLDER,
        contentScale: ContentScale = ContentScale.Crop
    ): AsyncImagePainter {
        val context = LocalContext.current
        val resources = context.resources
        val https = rememberImgUrl(
            imgUrl = imgUrl,
            cacheKey = cacheKey
        )
        // bitmap64 becomes the placeholder only when blurHash is non-null. With a null hash there
        // is no placeholder resource, though an image already in memory under cacheKey can still
        // stand in.
        val bitmap64 = rememberBlurHashBitmap(resources, blurHash)
        val imgRequest = ImageRequest.Builder(context)
            .data(https)
            .apply {
                if (blurHash != null) {
                    placeholder(bitmap64)
                }
                if (error != null) {
                    error(error)
                }
            }
            .placeholderMemoryCacheKey(cacheKey?.takeIf { it.isNotBlank() })
            .memoryCacheKey(cacheKey?.takeIf { it.isNotBlank() })
            .diskCacheKey(cacheKey?.takeIf { it.isNotBlank() })
            .crossfade(true)
            .scale(Scale.FILL)
            .build()
        val asyncImagePainter = rememberAsyncImagePainter(
            imgRequest, contentScale = contentScale
        )
        return asyncImagePainter
    }

    /**
     *
     * 用于gif的封装函数
     * @param resId          resId
     * @param isGif 是否是gif
     * @return 加载完毕返回AsyncImagePainter
     */
    @Composable
    fun rememberGifLoader(resId: Int, isGif: Boolean): AsyncImagePainter {
        // Both branches build the same request and differ only in the loader: the GIF branch uses
        // the one that rememberAsyncImagePainter resolves, and the other uses a plain ImageLoader
        // with no extra decoders registered.
        val context = LocalContext.current
        // remember keeps this loader across recompositions instead of building a new one each
        // time.
        val imageLoader = remember { ImageLoader.Builder(context).build() }
        val asyncImagePainter = if (isGif) {
            val request = ImageRequest.Builder(context)
                .data(resId)
                .crossfade(true)
                .scale(Scale.FIT)
                .build()

            rememberAsyncImagePainter(
                request, contentScale = ContentScale.Inside
            )
        } else {
            val request = ImageRequest.Builder(context)
                .data(resId)
                .crossfade(true)
                .scale(Scale.FIT)
                .build()

            rememberAsyncImagePainter(
                model = request, imageLoader, contentScale = ContentScale.Inside
            )
        }
        return asyncImagePainter
    }




    /**
     * Rewrites a network URL to https and remembers the result for each pair of imgUrl and
     * cacheKey.
     */
    @Composable
    fun rememberImgUrl(
        imgUrl: String,
        cacheKey: String? = imgUrl,
    ): String {
        // The result is kept until imgUrl or cacheKey changes.
        return remember(key1 = imgUrl, key2 = cacheKey) {
            // Any exception during the rewrite falls back to the original string, so the caller
            // always gets a string back.
            try {
                // toHttpUrlOrNull yields null for strings OkHttp cannot read as an http or https
                // URL, and those are returned unchanged; a parsed URL keeps its host, path and
                // query, and only its scheme is replaced.
                val toHttpUrlOrNull1 = imgUrl.toHttpUrlOrNull()?.newBuilder()?.scheme("https")?.build()
                return@remember toHttpUrlOrNull1?.toString() ?: imgUrl
            } catch (e: Exception) {
                return@remember imgUrl
            }
        }
    }
}
