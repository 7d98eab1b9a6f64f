/*
 * Stand-in for Tencent Bugly's Bugly (com.tencent.bugly): the served SDK loads native code and
 * contacts Tencent's servers at init. This init does nothing.
 */
package com.tencent.bugly;

import android.content.Context;

public final class Bugly {

    private Bugly() {
    }

    /**
     * Bugly's init also installs its crash handler; none is installed here, and all three
     * arguments are ignored.
     */
    public static void init(Context context, String appId, boolean isDebug) {
    }
}
