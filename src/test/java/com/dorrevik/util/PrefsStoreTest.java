/*
 * Checks that PrefsStore round-trips a string, an int, a boolean and a PayTo object through one
 * preferences file, and pins down what each getter answers for a key that was never written.
 */
package com.dorrevik.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.dorrevik.data.to.PayTo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void keepsStringsIntsBooleansAndObjects() {
        Context context = RuntimeEnvironment.getApplication();
        PayTo payTo = new PayTo();
        payTo.setSeqId("42");

        assertTrue(PrefsStore.putString(context, "s", "text"));
        assertTrue(PrefsStore.putInt(context, "i", 7));
        assertTrue(PrefsStore.putBoolean(context, "b", true));
        PrefsStore.putObject(context, "o", payTo);

        // Reading the raw file shows that PrefsStore writes to the private preferences file named
        // DCN. This matters beyond get matching put, because other code may read that file
        // directly.
        assertEquals("text", context.getSharedPreferences("DCN", Context.MODE_PRIVATE).getString("s", null));
        assertEquals("text", PrefsStore.getString(context, "s"));
        assertEquals(7, PrefsStore.getInt(context, "i"));
        // Each getter has its own answer for an absent key: getInt gives -1, getBooleanOrFalse
        // gives false, getBoolean gives the passed default and getObject gives null.
        assertEquals(-1, PrefsStore.getInt(context, "missing"));
        assertTrue(PrefsStore.getBooleanOrFalse(context, "b"));
        assertFalse(PrefsStore.getBooleanOrFalse(context, "missing"));
        assertTrue(PrefsStore.getBoolean(context, "missing", true));
        // putObject returns nothing to assert on, so the stored PayTo is checked by casting the
        // result back and reading its seqId.
        assertEquals("42", ((PayTo) PrefsStore.getObject(context, "o")).getSeqId());
        assertNull(PrefsStore.getObject(context, "missing"));
    }
}
