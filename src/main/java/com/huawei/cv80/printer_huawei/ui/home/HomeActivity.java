package com.huawei.cv80.printer_huawei.ui.home;

import com.huawei.cv80.printer_huawei.ui.BaseActivity;

/**
 * The home screen. Here only its name is used, to tell that it opened the contract screen.
 */
public class HomeActivity extends BaseActivity {
}
