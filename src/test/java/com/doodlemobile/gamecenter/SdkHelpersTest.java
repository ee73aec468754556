/*
 * Tests the game-center helpers against real local resources: a throwaway HTTP server for image
 * fetching, the app's internal storage, files under /sdcard, and the log shadow for messages. Only
 * the fetch test starts a server, and stopServer stops it after each test.
 */
package com.doodlemobile.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.doodlemobile.gamecenter.net.NetImageLoader;
import com.doodlemobile.gamecenter.storage.DebugLog;
import com.doodlemobile.gamecenter.storage.InternalStorage;
import com.doodlemobile.gamecenter.storage.SdCardStorage;
import com.doodlemobile.gamecenter.storage.UserIconUrls;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest
{
	private HttpServer server;

	@After
	public void stopServer()
	{
		// Null in the tests that never start a server.
		if (server != null)
		{
			server.stop(0);
		}
	}

	@Test
	public void fetchBytesReturnsBodyOrNull() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back below to build the URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", exchange -> {
			// Seven bytes, the length of the body written next.
			exchange.sendResponseHeaders(200, 7);
			exchange.getResponseBody().write("picture".getBytes("UTF-8"));
			exchange.close();
		});
		server.start();
		String host = "127.0.0.1:" + server.getAddress().getPort();

		assertEquals("picture", new String(NetImageLoader.fetchBytes("http://" + host + "/icon.png"), "UTF-8"));
		// The server has no handler for this path, so the fetch yields null instead of throwing.
		assertNull(NetImageLoader.fetchBytes("http://" + host + "/missing.png"));
		// the https attempt fails on this plain server: logged, then fetched again over http
		assertEquals("picture", new String(NetImageLoader.fetchBytes("https://" + host + "/icon.png"), "UTF-8"));
		// The first entry under tag ssc is the failed https attempt.
		assertTrue(ShadowLog.getLogsForTag("ssc").get(0).msg.startsWith("getImageFromNet error"));
	}

	@Test
	public void internalStorageWritesAndReadsBack() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		InternalStorage.writeInternal("icon_ann", new byte[] {1, 2, 3}, context);
		assertArrayEquals(new byte[] {1, 2, 3}, InternalStorage.readInternal("icon_ann", context));
		// A name that was never written reads back as null.
		assertNull(InternalStorage.readInternal("icon_bob", context));
	}

	@Test
	public void sdCardFileIconUrlAndDebugLog() throws Exception
	{
		File root = new File("/sdcard");
		// Remembered so the finally block removes the directories only if the test created them;
		// the icon file is always deleted.
		boolean hadRoot = root.exists();
		File dir = new File(root, "doodlemobile_platform");
		File icon = new File(dir, "icon_ann");
		File noMedia = new File(dir, ".nomedia");
		try
		{
			SdCardStorage.writeFile("icon_ann", new byte[] {7});
			assertArrayEquals(new byte[] {7}, Files.readAllBytes(icon.toPath()));
			// Writing also leaves a .nomedia file in the directory.
			assertTrue(noMedia.isFile());
		}
		finally
		{
			icon.delete();
			if (!hadRoot)
			{
				noMedia.delete();
				dir.delete();
				root.delete();
			}
		}
		assertEquals("https://s3.amazonaws.com/dm-games/user_icons/ann", UserIconUrls.iconUrlFor("ann"));
		// Both URL helpers give the same result for the same name.
		assertEquals(UserIconUrls.iconUrlFor("ann"), UserIconUrls.iconUrl("ann"));
		DebugLog.warn("slow");
		// warn logs under its own tag, with the message prefixed.
		assertEquals("Warning: slow", ShadowLog.getLogsForTag("DoodleMobile").get(0).msg);
	}
}
