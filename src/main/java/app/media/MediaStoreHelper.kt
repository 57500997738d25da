/*
 * Reads image and video records from the external MediaStore Files table and turns them into
 * MediaInfo values. selectionFor builds a WHERE clause from a MediaFilter, queryMediaByFilter
 * hands it to queryMedia, and queryMedia runs the query newest-modified first. It reads each row
 * through the cursor column helpers and drops rows whose path is not an existing file. When the
 * stored size is not positive, it asks loadFileSize instead. The suspend functions run on
 * Dispatchers.Default, and errors are printed and become defaults, skipped rows, null or an empty
 * list rather than being thrown.
 */
package app.media

import android.content.ContentUris
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vk.MediaFilter
import java.io.File

/**
 * MediaStore 查询工具。
 *
 * 负责从系统媒体索引中读取媒体基础信息，并根据 [MediaFilter] 生成统一 SQL 条件。
 */
object MediaStoreHelper {

    /** MediaStore 查询返回的基础媒体信息。 */
    data class MediaInfo(
        /** 内容 Uri。 */
        val uri: Uri,
        /** 当前条目自己的 MediaStore ID。 */
        val mediaId: Long,
        /** 媒体所属文件夹 ID；系统未提供时为空字符串。 */
        val bucketId: String,
        /** 媒体所属文件夹显示名；系统未提供时为空字符串。 */
        val bucketName: String,
        /** 文件路径。 */
        val path: String,
        /** 显示文件名。 */
        val name: String,
        /** MediaStore 记录的 MIME 类型。 */
        val mimeType: String,
        /** 文件大小，单位为字节。 */
        val size: Long,
    )

    /**
     * 把 [MediaFilter] 转成 MediaStore.Files 查询条件。
     */
    fun selectionFor(filter: MediaFilter): String = when (filter) {
        is MediaFilter.Images -> imageSelection
        /**
         * Videos is matched by equality, not by type check, unlike the other branches.
         */
        MediaFilter.Videos -> videoSelection
        is MediaFilter.All -> "$imageSelection or $videoSelection"
        is MediaFilter.MimeTypes -> filter.mimeTypes.joinToString(
            prefix = "${MediaStore.Files.FileColumns.MIME_TYPE} in (",
            postfix = ")",
            separator = ",",
        ) { mimeType -> "'$mimeType'" }
    }

    /** 通过 fd 长度补充 MediaStore 未给出大小的情况。 */
    suspend fun loadFileSize(context: Context, uri: Uri): Long? = withContext(Dispatchers.Default) {
        try {
            // A null descriptor makes the whole result null, and use closes the descriptor.
            // UNKNOWN_LENGTH is turned into null, so callers see an unknown length the same way as
            // a failed open.
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
                descriptor.length.takeIf { it != AssetFileDescriptor.UNKNOWN_LENGTH }
            }
        } catch (e: Exception) {
            // Any exception from opening the Uri is logged and reported as an unknown size instead
            // of failing the query.
            e.printStackTrace()
            null
        }
    }

    /** 图片的 MediaStore.Files 查询条件。 */
    private val imageSelection =
        "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} and ${MediaStore.Files.FileColumns.MIME_TYPE} like 'image/%'"
    /** 视频的 MediaStore.Files 查询条件。 */
    private val videoSelection =
        "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO} and ${MediaStore.Files.FileColumns.MIME_TYPE} like 'video/%'"

    /** 读取 Long 列；缺失时返回调用方给定默认值。 */
    private fun Cursor.getLongColumn(column: String, default: Long): Long = try {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the
        // cursor, which is the only case mapped to the default.
        getLong(getColumnIndexOrThrow(column))
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
        default
    }

    /** 读取 String 列；缺失或为 null 时返回调用方给定默认值。 */
    private fun Cursor.getStringColumn(column: String, default: String): String = try {
        // Both a missing column and a null cell value yield the default.
        getString(getColumnIndexOrThrow(column)) ?: default
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
        default
    }

    /**
     * 执行 MediaStore 查询，并过滤掉已经不可访问或物理文件不存在的记录。
     * 查询返回空游标时结果为 null；查询抛出异常时返回空列表。
     */
    suspend fun queryMedia(
        context: Context,
        selection: String?,
        args: Array<String>?
    ): List<MediaInfo>? = withContext(Dispatchers.Default) {
        // This single list is returned in every non-null outcome: empty if the query throws, or
        // holding the rows read so far if iteration fails.
        val list = mutableListOf<MediaInfo>()
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
        )
        // The same external Files Uri is the base for each item Uri built below.
        val queryUri = MediaStore.Files.getContentUri("external")
        val sortOrder = "${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC"
        // A thrown query exits with the still-empty list, while a null cursor exits with null, so
        // callers can tell the two apart.
        val cursor = runCatching {
            context.contentResolver.query(queryUri, projection, selection, args, sortOrder)
        }.onFailure { e -> e.printStackTrace() }
            .getOrElse { return@withContext list } ?: return@withContext null

        // The outer runCatching covers failures outside the per-row try, such as moveToNext, so
        // rows already collected are still returned.
        runCatching {
            cursor.use { c ->
                while (c.moveToNext()) {
                    // 单条记录读取失败时跳过该条，继续处理后续记录
                    try {
                        // Long.MAX_VALUE marks a missing _ID column and is rejected by the check
                        // below.
                        val id = c.getLongColumn(MediaStore.Files.FileColumns._ID, Long.MAX_VALUE)
                        val path = c.getStringColumn(MediaStore.Files.FileColumns.DATA, "")
                        val file = File(path)
                        // Rows are kept only when they have an ID, a non-blank path and a regular
                        // file on disk at that path.
                        if (id == Long.MAX_VALUE || path.isBlank() || !file.isFile || !file.exists()) continue

                        // For example, ID 42 gives the external Files Uri with /42 appended.
                        val uri = ContentUris.withAppendedId(queryUri, id)
                        val bucketId = c.getStringColumn(MediaStore.Files.FileColumns.BUCKET_ID, "")
                        val bucketName = c.getStringColumn(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, "")
                        val name = c.getStringColumn(MediaStore.Files.FileColumns.DISPLAY_NAME, "")
                        val mimeType = c.getStringColumn(MediaStore.Files.FileColumns.MIME_TYPE, "")
                        var size = c.getLongColumn(MediaStore.Files.FileColumns.SIZE, 0)
                        // A SIZE of 0 or less triggers a descriptor lookup. If that also fails or
                        // reports an unknown length, the size stays 0.
                        if (size <= 0) {
                            size = loadFileSize(context,uri) ?: 0
                        }

                        list.add(
                            MediaInfo(
                                uri = uri,
                                mediaId = id,
                                bucketId = bucketId,
                                bucketName = bucketName,
                                path = path,
                                name = name,
                                mimeType = mimeType,
                                size = size
                            )
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }.onFailure { e -> e.printStackTrace() }

        list
    }

    /** 按 [MediaFilter] 查询媒体。 */
    suspend fun queryMediaByFilter(context: Context, filter: MediaFilter): List<MediaInfo>? =
        withContext(Dispatchers.Default) {
            // Values are inlined into the selection text, so no selection arguments are passed.
            queryMedia(context, selection = selectionFor(filter), args = null)
        }
}
