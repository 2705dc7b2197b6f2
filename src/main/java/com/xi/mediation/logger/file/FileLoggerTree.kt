/*
 * A Timber tree that writes each loggable line through a java.util.logging FileHandler, which
 * rotates the files by size. The tree also keeps its own count of written characters and calls the
 * listener each time the count passes sizeLimit. The Builder creates the directory and the
 * handler, files lists the log files, and clear closes the handler.
 */
package com.xi.mediation.logger.file

import android.util.Log
import java.io.File
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Level
import java.util.logging.LogRecord
import timber.log.Timber

/**
 * Writes logs of at least the given priority to rotating files (java.util.logging pattern, %g is
 * the generation) in parentDir/logsDir, at most fileLimit files of sizeLimit bytes.
 */
class FileLoggerTree private constructor(
    private val dir: File,
    private val sizeLimit: Int,
    private val priority: Int,
    private val handler: FileHandler,
    private val listener: FileHandlerListener?
) : Timber.Tree() {

    private var written = 0L

    val files: Collection<File>
        get() = dir.listFiles { f -> f.isFile && !f.name.endsWith(".lck") }?.toList() ?: emptyList()

    override fun isLoggable(tag: String?, priority: Int) = priority >= this.priority

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val line = if (t == null) message else "$message\n${Log.getStackTraceString(t)}"
        // Every record is INFO, and the Android priority travels in the text, for example "3/Ads:
        // loaded" for a debug line. Flushing each record puts it on disk at once.
        handler.publish(LogRecord(Level.INFO, "$priority/$tag: $line"))
        handler.flush()
        written += line.length
        // Counts only line, not the date or the prefix. For example, with sizeLimit 1000 and lines
        // of 400, fileRotate is called on the third line and the count restarts at 0.
        if (written >= sizeLimit) {
            written = 0
            listener?.fileRotate()
        }
    }

    fun clear() {
        handler.close()
    }

    class Builder(private val parentDir: String, private val fileLimit: Int, private val sizeLimit: Int) {
        private var append = false
        private var logsDir = "logs"
        private var fileName = "log%g.log"
        private var priority = Log.DEBUG
        private var listener: FileHandlerListener? = null

        fun appendToFile(append: Boolean) = apply { this.append = append }
        fun logsDir(dir: String) = apply { logsDir = dir }
        fun fileName(name: String) = apply { fileName = name }
        fun priority(priority: Int) = apply { this.priority = priority }
        fun listener(listener: FileHandlerListener) = apply { this.listener = listener }

        fun build(): FileLoggerTree {
            val dir = File(parentDir, logsDir).apply { mkdirs() }
            val handler = FileHandler(File(dir, fileName).path, sizeLimit, fileLimit, append).apply {
                formatter = object : Formatter() {
                    override fun format(record: LogRecord) = "${java.util.Date(record.millis)} ${record.message}\n"
                }
            }
            return FileLoggerTree(dir, sizeLimit, priority, handler, listener)
        }
    }
}
