/*
 * Implements Cache on top of DiskLruCache, where each entry holds two files: index 0 for metadata
 * and index 1 for data. Keys are hashed before any lookup. Editors and snapshots wrap
 * DiskLruCache's own types, so a commit returns a snapshot and a snapshot can be turned back into
 * an editor.
 */
package cache

import kotlinx.coroutines.CoroutineDispatcher
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path

internal class FileSystemCache(
    val maxSize: Long,
    val directory: Path,
    override val fileSystem: FileSystem,
    dispatcher: CoroutineDispatcher,
) : Cache {

    private val diskLruCache = DiskLruCache(
        directory = directory,
        fileSystem = fileSystem,
        maxSize = maxSize,
        appVersion = 1,
        valueCount = 2,
        dispatcher = dispatcher,
    )

    override fun edit(key: String): Cache.Editor? {
        // Returns null whenever DiskLruCache gives no editor for the hashed key.
        val editor = diskLruCache.edit(hashKey(key)) ?: return null
        return FileSystemEditor(editor)
    }

    override fun get(key: String): Cache.Snapshot? {
        val snapshot = diskLruCache.get(hashKey(key)) ?: return null
        return FileSystemSnapshot(snapshot)
    }

    private class FileSystemEditor(val editor: DiskLruCache.Editor) : Cache.Editor {
        override val metadata: Path
            get() = editor.file(0)

        override val data: Path
            get() = editor.file(1)

        override fun commit(): FileSystemSnapshot? {
            // A null result from commitAndGet passes through as null.
            return editor.commitAndGet()?.let(::FileSystemSnapshot)
        }

        override fun abort() {
            editor.abort()
        }
    }

    private class FileSystemSnapshot(val snapshot: DiskLruCache.Snapshot) :
        Cache.Snapshot {
        override val metadata: Path
            get() = snapshot.file(0)

        override val data: Path
            get() = snapshot.file(1)

        override fun edit(): FileSystemEditor? {
            return snapshot.closeAndEdit()?.let(::FileSystemEditor)
        }

        override fun close() {
            snapshot.close()
        }
    }

    /**
     * Any key string maps to a fixed 64-character hex SHA-256 name, and the same key always gives
     * the same name.
     */
    private fun hashKey(key: String): String = key.encodeUtf8().sha256().hex()

}
