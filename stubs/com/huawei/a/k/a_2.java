/*
 * STAND-IN for the analytics client library's one-time set-up (the library is not served by any
 * registry here). It only keeps the application context.
 */
package com.huawei.a.k;

import android.content.Context;

public class a_2 {
    private static Context sContext;

    public static void a(Context context) {
        sContext = context.getApplicationContext();
    }
}
