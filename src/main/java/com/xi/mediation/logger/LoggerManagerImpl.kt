/*
 * Manages Timber trees for the app's logging. A listener tree is planted at construction and
 * passes each log to an optional LogsListener. Console and file trees are planted or removed as
 * their flags change. The file tree reports rotation through fileRotate, which zips the rotated
 * log files into a folder under the app files directory and then deletes them.
 */
package com.xi.mediation.logger

import android.content.Context
import android.util.Log
import com.xi.mediation.logger.file.FileHandlerListener
import com.xi.mediation.logger.file.FileLoggerTree
import com.xi.mediation.utils.currentTime
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LoggerManagerImpl(context: Context) : LoggerManager, FileHandlerListener {
    private val parentDir = context.filesDir.path
    /**
     * This resolves to <filesDir>/logs/zip and must be declared after parentDir, because
     * initializers run in order and would otherwise read a null path.
     */
    private val zipDir = generateZipFileFolder()
    /**
     * Planted once and never uprooted, so swapping the listener needs no Timber change.
     */
    private val listenerTree = TimberListenerTree().also { Timber.plant(it) }
    private var consoleTree: TimberConsoleTree? = null
    private var fileTree: FileLoggerTree? = null

    override var listener: LogsListener?
        get() = listenerTree.listener
        set(value) {
            listenerTree.listener = value
        }

    override var enableConsoleLogging: Boolean
        get() = consoleTree != null
        set(value) {
            if (value) {
                // Enabling twice keeps the existing tree, so Timber never prints each message
                // twice.
                if (consoleTree == null) {
                    consoleTree = TimberConsoleTree()
                        .also { Timber.plant(it) }
                }
            } else {
                consoleTree?.let { Timber.uproot(it) }
                consoleTree = null
            }
        }

    override var enableFileLogging: Boolean
        get() = fileTree != null
        set(value) {
            if (value) {
                // logLevel and logSize are read only here, so changing them while file logging is
                // on takes effect only after disabling and re-enabling it.
                if (fileTree == null) {
                    fileTree = FileLoggerTree
                        .Builder(parentDir, 2, logSize)
                        .appendToFile(true)
                        .logsDir(FILES_LOG_DIR)
                        .fileName(FILE_LOG_NAME)
                        .priority(logLevel)
                        .listener(this)
                        .build()
                    fileTree?.let { Timber.plant(it) }
                }
            } else {
                fileTree?.let {
                    it.clear()
                    Timber.uproot(it)
                }
                fileTree = null
            }
        }

    override var logLevel = Log.DEBUG
    override var logSize = 2 * 1024 * 1024 // 2 MB

    /**
     * Called back by the file tree on rotation; it does nothing when file logging is off.
     */
    override fun fileRotate() {
        fileTree?.let { zipAndSendLogFiles(it.files) }
    }

    private fun zipAndSendLogFiles(files: Collection<File>) {
        // This matches any character followed by a digit from 1 to 9, so admodule1.log is zipped
        // but admodule0.log is not.
        val zipFiles = files.filter { it.name.contains(".[1-9]".toRegex()) }
        if (zipFiles.isNotEmpty()) {
            try {
                zipLogFiles(zipDir, zipFiles)
            } catch (e: Exception) {
                // The error is logged rather than rethrown, so the rotation callback never fails.
                Timber.e(e, "zip and send log files fails")
            }
        }
    }

    private fun generateZipFileFolder(): String {
        return "%s/%s/zip".format(parentDir, FILES_LOG_DIR)
    }

    private fun generateZipFileName(): String {
        val current = currentTime(Date(), "MM_dd_hh_mm_ss")
        return "admodule_%s.zip".format(current)
    }

    @Throws(IOException::class)
    private fun zipLogFiles(zipFolder: String, files: List<File>) {
        // The result is ignored, so a folder that already exists is fine.
        File(zipFolder).mkdirs()
        val zipFile = File(zipFolder, generateZipFileName())
        ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { zos ->
            val zBuffer = ByteArray(1024)
            for (file in files) {
                FileInputStream(file).use { fis ->
                    BufferedInputStream(fis).use { bis ->
                        zos.putNextEntry(ZipEntry(file.name))
                        var currentBufferSize: Int
                        // read returns -1 at end of file, and only the bytes read are written, so
                        // a short final chunk is not padded.
                        while (bis.read(zBuffer).also { currentBufferSize = it } != -1) {
                            zos.write(zBuffer, 0, currentBufferSize)
                        }
                    }
                }
            }
        }
        // This is reached only if zipping threw nothing, so source files are deleted only after
        // they are archived.
        files.forEach { file ->
            if (file.exists()) {
                file.delete()
            }
        }
    }
}

private const val FILES_LOG_DIR = "logs"
private const val FILE_LOG_NAME = "admodule%g.log"
