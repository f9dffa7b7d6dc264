// Stand-in for a Huawei device's window flag class, for the tests only: it keeps the window
// parameters and the flags it was given where a test can read them.
package com.huawei.android.view;

import android.view.WindowManager;

public class LayoutParamsEx {

    public static WindowManager.LayoutParams params = null;
    public static int hwFlags = 0;

    public LayoutParamsEx(WindowManager.LayoutParams params) {
        LayoutParamsEx.params = params;
    }

    public void addHwFlags(int flags) {
        hwFlags |= flags;
    }
}
