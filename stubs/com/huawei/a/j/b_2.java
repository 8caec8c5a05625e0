/*
 * STAND-IN for the analytics client library's client (the library is not served by any registry
 * here). It records events and reports them by writing each to the log; nothing goes over the
 * network and the configured URL is never contacted.
 */
package com.huawei.a.j;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class b_2 {
    private final String mTag;
    private final List<Object[]> mEvents = new ArrayList<>();

    private b_2(String tag) {
        mTag = tag;
    }

    /**
     * Records an event of the given type until it is reported.
     */
    public synchronized void a(int type, String eventId, LinkedHashMap<String, String> params) {
        mEvents.add(new Object[] {type, eventId, new LinkedHashMap<>(params)});
    }

    /**
     * Reports the recorded events of the given type, writing each to the log, and forgets them.
     */
    public synchronized void a(int type) {
        for (Iterator<Object[]> it = mEvents.iterator(); it.hasNext(); ) {
            Object[] event = it.next();
            if ((int) event[0] == type) {
                Log.i(mTag, "report " + event[1] + " " + event[2]);
                it.remove();
            }
        }
    }

    public static class a_2 {
        private final Context mContext;
        private com.huawei.a.j.a_2 mConfig;
        private com.huawei.a.j.a_2 mSecondaryConfig;

        public a_2(Context context) {
            mContext = context;
        }

        public a_2 b(com.huawei.a.j.a_2 config) {
            mConfig = config;
            return this;
        }

        public a_2 a(com.huawei.a.j.a_2 config) {
            mSecondaryConfig = config;
            return this;
        }

        public b_2 a(String tag) {
            return new b_2(tag);
        }
    }
}
