/*
 * Ends the JVM process with exit status zero.
 */
package com.evrito.systemexit

class SystemExit {
    companion object {
        @JvmStatic
        fun exit() {
            System.exit(0)
            // Makes sure exit never returns normally to its caller.
            throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
        }
    }
}
