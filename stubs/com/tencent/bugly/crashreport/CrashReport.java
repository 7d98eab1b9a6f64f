/*
 * Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly.crashreport): the served SDK loads
 * native code and contacts Tencent's servers at init. This init does nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {

    private CrashReport() {
    }

    /**
     * Bugly's initCrashReport installs an uncaught-exception handler that reports crashes; none is
     * installed here, so crashes are not reported.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
