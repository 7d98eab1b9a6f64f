/*
 * Stand-in for Baidu Map's SDKInitializer (com.baidu.mapapi), which no registry here serves (the
 * real one needs native libraries and an API key). initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {

    private SDKInitializer() {
    }

    /**
     * Baidu's initialize sets up the map engine before any map view is used; this body is empty
     * and ignores the context.
     */
    public static void initialize(Context context) {
    }
}
