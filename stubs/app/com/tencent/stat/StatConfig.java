// Stand-in for the third-party usage statistics library, written for this project: keeps the
// debug switch that StatService uses to pick its log level.
package com.tencent.stat;

public class StatConfig {

    static boolean sDebug;

    public static void setDebugEnable(boolean debug) {
        sDebug = debug;
    }
}
