/*
 * Log severity codes; ConsoleLogger maps 0, 1 and 2 to info, warning and error output.
 */
package com.xi.adoptlib.consts;

public class MessageType {
    public static final int I = 0; // info
    public static final int W = 1; // warning
    public static final int E = 2; // error
}
