/*
 * Exercises NotchUtils on a Robolectric activity: the cutout mode it sets, the safe-inset margin
 * string, and the per-vendor notch checks and sizes. The Huawei and vivo checks are driven by
 * static fields of test-only classes, OPPO by a package system feature and MIUI by a system
 * property. Several sizes are reported only after a manifest meta-data flag is set through the
 * shadow package manager.
 */
package com.calbetor.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.FtFeature;
import android.view.DisplayCutout;
import android.view.ViewRootImpl;
import android.view.WindowManager;

import com.huawei.android.util.HwNotchSizeUtil;
import com.huawei.android.view.LayoutParamsEx;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class NotchUtilsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void resetStandIns() {
        // These fields are static, so values one test sets would otherwise carry into the next
        // test.
        HwNotchSizeUtil.notchSize = null;
        LayoutParamsEx.params = null;
        LayoutParamsEx.hwFlags = 0;
        FtFeature.supported = 0;
    }

    private void setMetaData(String name) throws Exception {
        Bundle metaData = new Bundle();
        metaData.putBoolean(name, true);
        // Replaces the whole meta-data bundle, so only the last flag set is present.
        shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void useNotchSetsTheCutoutMode() {
        // true must give SHORT_EDGES and false must give NEVER on the window's attributes.
        NotchUtils.useNotch(activity, true);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        NotchUtils.useNotch(activity, false);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void displayMarginIsTheCutoutsSafeInsets() throws Exception {
        assertEquals("0/0/0/0", NotchUtils.getDisplayMargin(activity));

        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // Insets.of takes left, top, right, bottom, so the safe insets are left 4, top 96, right 8
        // and bottom 16.
        root.getInsetsController().getState().setDisplayCutout(
                new DisplayCutout(Insets.of(4, 96, 8, 16), null, new Rect(400, 0, 680, 96), null, null));
        Method recompute = ViewRootImpl.class.getDeclaredMethod("getWindowInsets", boolean.class);
        recompute.setAccessible(true);
        // Calling the private getWindowInsets(true) makes the root recompute its insets, so the
        // new cutout is seen.
        recompute.invoke(root, true);
        // The string is top/left/bottom/right: 96/4/16/8.
        assertEquals("96/4/16/8", NotchUtils.getDisplayMargin(activity));
    }

    @Test
    public void huaweiNotchFollowsTheDeviceAndTheMetaData() throws Exception {
        assertFalse(NotchUtils.hasNotchAtEMUI(activity));
        HwNotchSizeUtil.notchSize = new int[]{300, 88};
        assertTrue(NotchUtils.hasNotchAtEMUI(activity));
        // A notch is present, but the size stays 0 until the android.notch_support flag is set;
        // then top is the height, 88.
        assertEquals(0, NotchUtils.getNotchSizeAtEMUI(activity).top);
        setMetaData("android.notch_support");
        assertEquals(88, NotchUtils.getNotchSizeAtEMUI(activity).top);

        NotchUtils.setFullScreenWindowLayoutInDisplayCutout(activity);
        assertSame(activity.getWindow().getAttributes(), LayoutParamsEx.params);
        // The LayoutParamsEx class used here records the parameters object and ORs in the flag it
        // was given.
        assertEquals(0x00010000, LayoutParamsEx.hwFlags);
    }

    @Test
    public void oppoNotchFollowsTheSystemFeature() {
        assertFalse(NotchUtils.hasNotchAtOPPO(activity));
        assertEquals(0, NotchUtils.getNotchSizeAtOPPO(activity).top);
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(NotchUtils.hasNotchAtOPPO(activity));
        // Once the feature is set, top is 80 in this default configuration.
        assertEquals(80, NotchUtils.getNotchSizeAtOPPO(activity).top);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void vivoNotchIs27dp() {
        assertEquals(0, NotchUtils.getNotchSizeAtVIVO(activity).top);
        // Sets the bits that FtFeature will report as supported.
        FtFeature.supported = 0x20;
        assertTrue(NotchUtils.hasNotchAtVIVO(activity));
        assertEquals(54, NotchUtils.getNotchSizeAtVIVO(activity).top);
    }

    @Test
    public void miuiNotchFollowsTheSystemProperty() throws Exception {
        assertFalse(NotchUtils.hasNotchAtMIUI(activity));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(NotchUtils.hasNotchAtMIUI(activity));
        setMetaData("notch.config");
        // Even with ro.miui.notch set and the notch.config flag present, top is expected to be 0
        // here.
        assertEquals(0, NotchUtils.getNotchSizeAtMIUI(activity).top);
    }
}
