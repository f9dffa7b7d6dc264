/*
 * Checks that writes chain and become visible only after apply, and how remove and clear behave.
 */
package com.calbetor.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    @Test
    public void chainedWritesAreReadBackAfterApply() {
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(RuntimeEnvironment.getApplication(), "test");
        prefs.put("s", "text").put("i", 7).put("b", true).put("f", 1.5f).put("l", 9L);
        // Puts stay pending until apply, so the key is not there yet.
        assertFalse(prefs.contains("s"));

        prefs.apply();
        assertEquals("text", prefs.get("s", "none"));
        assertEquals(7, prefs.get("i", 0));
        assertTrue(prefs.get("b", false));
        assertEquals(1.5f, prefs.get("f", 0f), 0f);
        assertEquals(9L, prefs.get("l", 0L));
        assertEquals(5, prefs.getAll().size());

        prefs.remove("s").apply();
        assertFalse(prefs.contains("s"));
        assertTrue(prefs.contains("i"));

        // The pending put survives the clear in the same edit, so the 4 old keys go and only
        // "after" remains.
        prefs.put("after", 1).clear().apply();
        assertEquals(1, prefs.getAll().size());
        assertEquals(1, prefs.get("after", 0));
    }
}
