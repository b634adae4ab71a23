/*
 * Checks UtilAppBase's int-array storage once StartedApp has started the app. One key is written
 * twice so that an empty array replaces a non-empty one, and a key that was never written is also
 * read.
 */
package com.evderia.util;

import static org.junit.Assert.assertArrayEquals;

import com.evderia.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilAppBaseTest {

	/** A stored int array reads back as it was stored, an empty one and one never stored as empty. */
	@Test
	public void intArraysReadBackAsStored() throws Exception {
		StartedApp.start();
		UtilAppBase.DataSetIntArray("TEST_ARRAY", new int[] {3, 0, 12});
		assertArrayEquals(new int[] {3, 0, 12}, UtilAppBase.DataGetIntArray("TEST_ARRAY"));
		// Overwriting the same key with an empty array must not read back the earlier three
		// values.
		UtilAppBase.DataSetIntArray("TEST_ARRAY", new int[0]);
		assertArrayEquals(new int[0], UtilAppBase.DataGetIntArray("TEST_ARRAY"));
		assertArrayEquals(new int[0], UtilAppBase.DataGetIntArray("TEST_NEVER_STORED"));
	}
}
