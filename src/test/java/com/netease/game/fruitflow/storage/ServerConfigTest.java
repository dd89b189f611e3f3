/*
 * Stores an item through the shared ServerConfig and reads it back, then checks the empty-string
 * default and that getInstance keeps its first object.
 */
package com.netease.game.fruitflow.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
	@Test
	public void keepsItemsAndFirstInstance() {
		Context app = RuntimeEnvironment.getApplication();
		ServerConfig config = ServerConfig.getInstance(app);
		config.setConfigItem("server", "127.0.0.1:8080");
		assertEquals("127.0.0.1:8080", config.getConfigItem("server"));
		// A key that was never stored reads back as the empty string, not null.
		assertEquals("", config.getConfigItem("never_set"));
		// A different Context wrapping the same application still yields the instance made first.
		assertSame(config, ServerConfig.getInstance(new ContextWrapper(app)));
	}
}
