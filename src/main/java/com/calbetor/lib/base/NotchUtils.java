/*
 * Helpers for screens with a display cutout. One sets the window's cutout mode, one reads the
 * system safe insets as a text, and the rest detect a notch and its height on specific vendor
 * builds by reflection, system features, system properties or resources. Each vendor size getter
 * returns a new DisplayMarginSize and sets only its top field, leaving it at its initial value
 * when no notch is found or the lookup fails. The class keeps no state; callers choose which
 * vendor pair to call.
 */
package com.calbetor.lib.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 刘海屏适配工具类
 */
public class NotchUtils {

    /**
     * 设置是否开启刘海区域可显示
     *
     * @param useNotch setting use notch
     */
    public static void useNotch(Activity act, boolean useNotch) {
        // Cutout modes exist only from API 28; on older versions the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = act.getWindow().getAttributes();

            //LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES：使用刘海区域
            //LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER:从不使用刘海
            if (useNotch) {
                // SHORT_EDGES lets content extend into the cutout along the short edges; NEVER
                // keeps content out of the cutout area.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } else {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
        }
    }

    /**
     * 获取DisplayCutout的安全边距，格式为 上/左/下/右
     * @param act
     */
    public static String getDisplayMargin(Activity act) {
        //默认屏幕内边距为零
        DisplayMarginSize size = null;

        // Below API 28, the fields of a fresh DisplayMarginSize are returned as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 通过WindowInsets来判断
            size = new DisplayMarginSize();

            final View decorView = act.getWindow().getDecorView();
            if (decorView != null) {
                // getRootWindowInsets returns null until the view is attached, so a call made
                // before that returns the fresh values.
                final WindowInsets windowInsets = decorView.getRootWindowInsets();

                if (windowInsets != null) {
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        // For example, a cutout with a safe top of 84 and zero on the other sides
                        // gives "84/0/0/0". Note that the output order is top/left/bottom/right,
                        // not the order of assignment here, and that height is not part of the
                        // output.
                        size.top = cutout.getSafeInsetTop();
                        size.bottom = cutout.getSafeInsetBottom();
                        size.left = cutout.getSafeInsetLeft();
                        size.right = cutout.getSafeInsetRight();
                        size.height = 0;
                    }
                }
            }
        }

        if (size == null) {
            size = new DisplayMarginSize();
        }

        return size.top + "/" + size.left + "/" + size.bottom+ "/" + size.right;
    }


    /**
     * 华为、某些华为兼容机，全面屏窗口适配
     * 通过反射调用LayoutParamsEx
     */
    public static void setFullScreenWindowLayoutInDisplayCutout(Activity act) {
        if (act == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = act.getWindow().getAttributes();

        try {
            // On devices without this class, the exception is caught and the window attributes
            // stay unchanged; the flag value is passed as given.
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(layoutParams);

            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, 0x00010000);
        } catch (Exception e) {
        }
    }

    /**
     * 判断华为手机是否有刘海
     * @param context 上下文对象
     * @return true:有刘海 false:无刘海
     */
    public static boolean hasNotchAtEMUI(Context context) {
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the Class object passed as receiver is ignored. Any
            // failure, including a missing class, yields false.
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 华为刘海屏尺寸获取
     *
     * @param act
     * @return DisplayMarginSize
     */
    public static DisplayMarginSize getNotchSizeAtEMUI(Activity act) {
        DisplayMarginSize size = new DisplayMarginSize();

        // Preset so that a failed lookup leaves ret[1], the value taken as the notch height, at 0.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = act.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        } catch (Throwable e) {
        } finally {

            // Runs in finally, so the meta-data check happens whether or not the lookup succeeded;
            // top is set only when the app's android.notch_support meta-data is true.
            boolean notch_support = Tools.getMetaData(act, "android.notch_support");
            if (notch_support) {
                //刘海高度
                size.top = ret[1];
            }
        }

        return size;
    }


    /**
     * 判断OPPO手机是否有刘海
     *
     * @param context
     * @return true:有刘海 false:无刘海
     */
    public static boolean hasNotchAtOPPO(Activity context) {
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();
            // A missing feature or an exception counts as no notch.
            ret = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * OPPO只能判断是否有刘海，有刘海时使用固定高度
     */
    public static DisplayMarginSize getNotchSizeAtOPPO(Activity act) {
        DisplayMarginSize size = new DisplayMarginSize();

        // This vendor path exposes no size, so a fixed value of 80 is used whenever a notch is
        // reported.
        if (hasNotchAtOPPO(act)) {
            //OPPO： 80
            size.top = 80;
        }

        return size;
    }

    /**
     * 判断vivo手机是否有刘海
     *
     * @param context
     * @return true:有刘海 false:无刘海
     */
    public static boolean hasNotchAtVIVO(Activity context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // The argument is passed as given; a missing class or method makes this return false.
            ret = (boolean) get.invoke(ftFeature, 0x00000020);

        } catch (Exception e) {
        }
        return ret;
    }

    public static DisplayMarginSize getNotchSizeAtVIVO(Activity act) {
        DisplayMarginSize size = new DisplayMarginSize();

        // Tools.dp2px converts the fixed 27dp so the height matches the screen density.
        if (hasNotchAtVIVO(act)) {
            //vivo： 27dp
            size.top = Tools.dp2px(act, 27.0F);
        }

        return size;
    }

    /**
     * 判断是否MIUI刘海屏幕
     */
    public static boolean hasNotchAtMIUI(Activity context) {
        boolean ret = false;
        try {
            Class<?> spCl = Class.forName("android.os.SystemProperties");
            Method getInt = spCl.getDeclaredMethod("getInt", String.class, int.class);
            // Reads ro.miui.notch with a default of 0; only a value of exactly 1 counts as a
            // notch, and any Throwable counts as none.
            ret = (1 == (int) getInt.invoke(null, "ro.miui.notch", 0));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static DisplayMarginSize getNotchSizeAtMIUI(Activity act) {
        DisplayMarginSize size = new DisplayMarginSize();

        try {
            // getIdentifier returns 0 when the resource is absent, so the > 0 check avoids a
            // lookup that would throw.
            int n_h_resource_id = act.getResources().getIdentifier("notch_height", "dimen", "android");
            if (n_h_resource_id > 0) {
                // The height is also used only when the app's notch.config meta-data is true.
                boolean notch_config = Tools.getMetaData(act, "notch.config");
                if (notch_config) {
                    //获取刘海区域高度
                    size.top = act.getResources().getDimensionPixelSize(n_h_resource_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }
}
