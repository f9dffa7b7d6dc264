// Stand-in for a Huawei device's notch class, for the tests only: it answers from notchSize,
// which only a test sets. By default there is no notch.
package com.huawei.android.util;

public class HwNotchSizeUtil {

    /** {width, height} of the notch, or null for none. */
    public static int[] notchSize = null;

    public static boolean hasNotchInScreen() {
        return notchSize != null;
    }

    public static int[] getNotchSize() {
        return notchSize == null ? new int[]{0, 0} : notchSize;
    }
}
