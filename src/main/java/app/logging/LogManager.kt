/*
 * Collects Timber log lines in a queue and appends them to files/logs/log.txt on a single
 * background handler thread. LogTree formats each call and enqueues it. A write is triggered by
 * error-level logs, by scheduleFlush, by a check every 6 seconds that runs when at least 6 lines
 * are waiting, and synchronously by waitForFlush. init must run first: until then, and after
 * shutdown, the handler is null and flush requests do nothing. When a flush leaves the file above
 * 6 MiB, its older half is dropped, and a crash handler tries to flush before the default handler
 * runs.
 */
package app.logging

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import timber.log.Timber
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object LogManager {

    /**
     * Written by any logging thread and drained only on the worker thread.
     */
    private val pendingLogs = ConcurrentLinkedQueue<String>()
    private var logFile: File? = null
    private var handler: Handler? = null
    /**
     * SimpleDateFormat is not thread-safe, so formatLine locks on this instance.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
    private const val queueLimit = 8
    private var debugMode = false
    private var initialized = false
    private var treesInstalled = false
    private val flushing = AtomicBoolean(false)
    /**
     * While set, flushLogs returns without draining, so lines keep building up in the queue.
     */
    private val paused = AtomicBoolean(false)

    /**
     * Caps the size check to once per 10 seconds, whatever the flush rate.
     */
    private const val trimCheckIntervalMs = 10_000L
    private var lastTrimTime: Long = 0L

    fun init(context: Context, debug: Boolean) {
        // Repeat calls are ignored until shutdown resets the flag; trees and the crash handler
        // are installed only once.
        if (initialized) return
        debugMode = debug
        val logsDir = File(context.filesDir, "logs")
        if (!logsDir.exists()) logsDir.mkdirs()
        logFile = File(logsDir, "log.txt")
        // The single worker thread keeps all file writes in order and never overlapping.
        val workerThread = HandlerThread("LogManagerThread")
        workerThread.start()
        handler = Handler(workerThread.looper)
        // This flag is not reset by shutdown, so calling init again adds no duplicate trees and
        // does not wrap the crash handler a second time.
        if (!treesInstalled) {
            if (debugMode) {
                Timber.plant(Timber.DebugTree())
            }
            Timber.plant(LogTree())
            installCrashHandler()
            treesInstalled = true
        }
        startPeriodicFlush()
        initialized = true
    }

    /** flushing 防止多次刷新同时进行 */
    private fun flushLogs(trim: Boolean) {
        if (!flushing.compareAndSet(false, true)) return
        try {
            // An early return here still runs the finally block, which releases the flag.
            if (paused.get() || logFile == null) return
            val logs = mutableListOf<String>()
            while (pendingLogs.isNotEmpty()) {
                pendingLogs.poll()?.let { logs.add(it) }
            }
            if (logs.isEmpty()) return
            try {
                // Opened in append mode, so each flush adds to the existing file.
                FileWriter(logFile, true).use { fw ->
                    logs.forEach { fw.write(it) }
                    fw.flush()
                }
                // 基于时间差定期检查 trim 文件，避免每次 flush 都触发文件 IO
                if (trim) {
                    val now = System.currentTimeMillis()
                    if (now - lastTrimTime > trimCheckIntervalMs) {
                        lastTrimTime = now
                        // 6291456 bytes is 6 × 1024 × 1024, that is 6 MiB.
                        if (logFile!!.exists() && logFile!!.length() > 6291456L) {
                            println("LogManager: File size exceeded limit: ${logFile!!.length()} > 6291456, trimming...")
                            trimFile(logFile!!)
                        }
                    }
                }
            } catch (e: IOException) {
                // 写入失败时，只将 E/W 级别的日志（最多 20 条）重新加入队列，其余丢弃
                val importantLogs = logs.filter { it.contains(" E/") || it.contains(" W/") }
                val logsToRetry = importantLogs.take(importantLogs.size.coerceAtMost(20))
                logsToRetry.forEach { log ->
                    if (pendingLogs.size < 6) {
                        pendingLogs.offer(log)
                    }
                }
                System.err.println("Failed to write log to file: ${e.message}, retried ${logsToRetry.size} important logs")
            }
        } finally {
            flushing.set(false)
        }
    }

    /** 在日志线程上异步刷新 */
    fun scheduleFlush() {
        // Does nothing before init or after shutdown, because the handler is null then.
        handler?.post { flushLogs(true) }
    }


    /**
     * Keeps about the second half of the file, starting at a line boundary. For a 7,000,000-byte
     * file it skips 3,500,000 bytes, looks for a newline in the next 1024 bytes, and copies
     * everything after it. If that window has no newline, the partial line is kept.
     */
    private fun trimFile(file: File) {
        try {
            val fileLength = file.length()
            if (fileLength == 0L) return
            val skipBytes = fileLength / 2
            val tempFile = File(file.parent, "${file.name}.tmp")

            file.inputStream().use { input ->
                input.skip(skipBytes)
                // 跳到下一个完整行的起始位置
                val buffer = ByteArray(1024)
                // If nothing can be read past the skip point, no temp file is written, and the
                // check below keeps the original file.
                val bytesRead = input.read(buffer)
                if (bytesRead > 0) {
                    var startIndex = 0
                    for (index in 0 until bytesRead) {
                        if (buffer[index] == '\n'.code.toByte()) {
                            startIndex = index + 1
                            break
                        }
                    }
                    // 写入剩余内容
                    tempFile.outputStream().use { output ->
                        if (startIndex < bytesRead) {
                            output.write(buffer, startIndex, bytesRead - startIndex)
                        }
                        input.copyTo(output, bufferSize = 8192)
                    }
                }
            }

            // 验证临时文件是否创建成功，然后替换原文件
            if (tempFile.exists() && tempFile.length() > 0) {
                // The temp file is copied over the original and then deleted; it is not renamed.
                tempFile.copyTo(file, overwrite = true)
                tempFile.delete()
                println("LogManager: Trimmed log file, kept ${file.length()} bytes out of $fileLength")
            } else {
                // 如果临时文件创建失败，保留原文件并记录警告
                tempFile.delete()
                println("LogManager: Trim failed, keeping original file")
            }
        } catch (e: Exception) {
            // Any failure while trimming empties the log instead of letting it keep growing.
            System.err.println("Failed to trim log file: ${e.message}")
            // 如果trim失败，直接清空日志文件以防占用过多空间
            try {
                file.writeText("")
                println("LogManager: Cleared log file as fallback")
            } catch (clearException: Exception) {
                System.err.println("Failed to clear log file as fallback: ${clearException.message}")
            }
        }
    }

    private fun installCrashHandler() {
        // The earlier handler is captured first so the crash can be passed on to it afterwards.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            // 崩溃时尽量把日志写入文件，失败则忽略
            try {
                Timber.tag("CrashHandler").e(e, "Application crashed on thread: ${t.name}")
                // Error-level Timber calls already post a flush; this waits up to 1 second for it.
                // If the crash happens on the log thread itself, the posted work cannot run before
                // this wait ends.
                waitForFlush(timeoutMillis = 1000)
            } catch (ignored: Throwable) {
            }

            defaultHandler?.uncaughtException(t, e)
        }
    }

    /** 定期 flush：队列中积压达到 6 条时写入文件 */
    private fun startPeriodicFlush() {
        handler?.post(object : Runnable {
            override fun run() {
                // 如果队列中有积压日志，强制 flush 一次
                if (pendingLogs.size >= 6) {
                    flushLogs(true)
                }
                // Re-posts itself every 6 seconds and stops once the looper quits.
                handler?.postDelayed(this, 6_000)
            }
        })
    }

    /**
     * After this, new lines still collect in the queue, but nothing writes them until init runs
     * again. logFile keeps its value.
     */
    fun shutdown() {
        // 确保所有日志都被处理
        waitForFlush(timeoutMillis = 2000)
        // quitSafely lets messages that are already due run, but drops delayed ones such as the
        // next periodic check.
        handler?.looper?.quitSafely()
        handler = null
        initialized = false
    }

    /** 仅暂停 flush */
    fun setPaused(value: Boolean) {
        paused.set(value)
    }

    fun getLogFilePath(): String? {
        // 如果logFile未初始化，返回null
        if (logFile == null) return null

        // 在返回文件路径前确保所有待写入的日志已写入文件
        waitForFlush(timeoutMillis = 3000, trim = false)

        return logFile!!.path
    }

    // 等待日志刷新到文件
    fun waitForFlush(timeoutMillis: Long = 3000, trim: Boolean = true): Boolean {
        // Returns false on timeout or interruption, or if the flush throws. A true result does not
        // guarantee that lines were written, because flushLogs also returns normally when it is
        // paused or when another flush is already in progress.
        if (handler == null) return false

        val latch = CountDownLatch(1)
        var success = false
        handler?.post {
            try {
                flushLogs(trim)
                success = true
            } catch (e: Exception) {
                System.err.println("Sync flush failed: ${e.message}")
            } finally {
                latch.countDown()
            }
        }
        return try {
            // success is set on the worker thread before countDown, so it is read only after the
            // latch has opened.
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS) && success
        } catch (e: InterruptedException) {
            false
        }
    }

    /**
     * Planted once by init, and runs on whatever thread calls Timber.
     */
    private class LogTree : Timber.Tree() {

        /**
         * 记录单条日志
         */
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            val formatted = formatLine(priority, tag, message, t)
            pendingLogs.offer(formatted)
            // Log.ASSERT is above Log.ERROR, so both error and assert lines start an immediate
            // flush.
            if (priority >= Log.ERROR) {
                handler?.post { flushLogs(true) }
            }
        }

        /**
         * 内联 Formatter：时间 + level + tag + message + stacktrace
         */
        private fun formatLine(
            priority: Int,
            tag: String?,
            message: String,
            throwable: Throwable?
        ): String {
            val time = synchronized(dateFormat) { dateFormat.format(Date()) }
            val level = when (priority) {
                Log.ERROR -> "E"
                Log.WARN -> "W"
                Log.INFO -> "I"
                Log.DEBUG -> "D"
                Log.VERBOSE -> "V"
                Log.ASSERT -> "A"
                else -> "U"
            }

            // For example, tag "Net" and message "timeout" at error level give "[<time>] E/Net:
            // timeout" plus a newline. The " E/" part is what the retry filter in flushLogs looks
            // for.
            return buildString {
                append("[$time] ")
                append("$level/")
                append(tag ?: "Unknown")
                append(": ")
                append(message)

                if (throwable != null) {
                    append("\n")
                    append(Log.getStackTraceString(throwable))
                }

                append("\n")
            }
        }
    }
}
