// Stand-in for a vivo device's feature class, for the tests only: a flag is supported when a
// test has set it in supported.
package android.util;

public class FtFeature {

    public static int supported = 0;

    public static boolean isFeatureSupport(int flag) {
        return (supported & flag) != 0;
    }
}
