/*
 * Stand-in for MobSDK (com.mob), which no registry here serves: init does nothing.
 */
package com.mob;

import android.content.Context;

public final class MobSDK {

    private MobSDK() {
    }

    public static void init(Context context, String appKey, String appSecret) {
    }
}
