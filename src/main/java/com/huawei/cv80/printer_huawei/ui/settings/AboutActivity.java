package com.huawei.cv80.printer_huawei.ui.settings;

import com.huawei.cv80.printer_huawei.ui.BaseActivity;

/**
 * The about screen. Here only its name is used, to tell that it opened the contract screen.
 */
public class AboutActivity extends BaseActivity {
}
