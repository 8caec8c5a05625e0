/*
 * STAND-IN for the analytics client library's reporting configuration (the library is not served
 * by any registry here). It only holds what its builder is given; the URL is never contacted.
 */
package com.huawei.a.j;

public class a_2 {
    private String mUrl;
    private String mStartTime;
    private boolean mFlagA;
    private boolean mFlagB;
    private boolean mFlagC;

    private a_2() {
    }

    public static class a_3 {
        private final a_2 mConfig = new a_2();

        public a_3 b(String url) {
            mConfig.mUrl = url;
            return this;
        }

        public a_3 a(String startTime) {
            mConfig.mStartTime = startTime;
            return this;
        }

        public a_3 a(boolean flag) {
            mConfig.mFlagA = flag;
            return this;
        }

        public a_3 b(boolean flag) {
            mConfig.mFlagB = flag;
            return this;
        }

        public a_3 c(boolean flag) {
            mConfig.mFlagC = flag;
            return this;
        }

        public a_2 a() {
            return mConfig;
        }
    }
}
