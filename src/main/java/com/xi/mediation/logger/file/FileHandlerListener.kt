package com.xi.mediation.logger.file

interface FileHandlerListener {
    /** Called when the current log file has reached its size limit and the files rotate. */
    fun fileRotate()
}
