/*
 * Checks the storage helpers in plugin against figures registered with Robolectric's StatFs
 * shadow. With 1000 total blocks and 300 available, the free space is exactly 300 blocks, so
 * asking for one byte more fails.
 */
package com.valroren.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Storage facts, with Robolectric's StatFs figures. */
@RunWith(RobolectricTestRunner.class)
public class pluginTest {
	@Test
	public void pathsStateAndSpace() {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		plugin p = new plugin();
		assertTrue(p.get_mem_path().endsWith("/files/"));
		assertTrue(p.get_sdcard_path().endsWith("/"));
		String data = Environment.getDataDirectory().getPath();
		// The arguments are total, free and available blocks; the sizes use the available count,
		// not the free one.
		ShadowStatFs.registerStats(data, 1000, 400, 300);
		assertEquals(300L * ShadowStatFs.BLOCK_SIZE, p.getAvailableSize(data));
		assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, p.getAllSize(data));
		assertTrue(p.get_empty_mem_chk(300L * ShadowStatFs.BLOCK_SIZE, 0));
		assertFalse(p.get_empty_mem_chk(300L * ShadowStatFs.BLOCK_SIZE + 1, 0));

		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 900, 900);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(p.sdcard_read_chk());
		assertFalse(p.sdcard_write_chk());
		// With second argument 1, the same check passes while external storage is mounted
		// read-only and fails once the storage is removed.
		assertTrue(p.get_empty_mem_chk(1, 1));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(p.get_empty_mem_chk(1, 1));
	}
}
