package com.huawei.cv80.printer_huawei.ui;

import android.app.Activity;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends Activity {
}
