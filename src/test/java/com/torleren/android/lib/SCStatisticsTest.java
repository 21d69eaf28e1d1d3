/*
 * Tests SCStatistics as SdkManager drives it: events go as signed form posts to one local
 * HostServer, and heads named in the last init argument go to the second one. setUp swaps in a
 * delegate that forwards to the app's own delegate and also puts each send status into a blocking
 * queue. Tests then wait for each send in turn, with 0 meaning delivered and 1 meaning failed.
 * SCHttp's GET and POST callbacks are checked against the same host.
 */
package com.torleren.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torleren.android.MainActivity;
import com.torleren.android.SdkManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.HostServer;

/**
 * SCStatistics inits once a process and statics outlive a test, so the first test
 * run starts the hosts and inits; each test leaves no message pending.
 */
@RunWith(RobolectricTestRunner.class)
public class SCStatisticsTest
{
	private static HostServer host;
	private static HostServer other;
	private static String initOut;
	/**
	 * Statuses arrive from the sending side; a blocking queue lets the test thread wait for each
	 * one in order.
	 */
	private static final LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
	private ActivityController<MainActivity> app;

	@Before
	public void setUp() throws Exception
	{
		// A new activity each time gives pauseHoldsPostsUntilResume a controller it can pause and
		// resume.
		app = Robolectric.buildActivity(MainActivity.class).setup();
		if (host == null)
		{
			host = new HostServer(0);
			other = new HostServer(0);
			PrintStream out = System.out;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// stdout is redirected only around initStatistics so the printed init message can be
			// checked later, then restored at once.
			System.setOut(new PrintStream(buf, true));
			SdkManager.initStatistics("app1", "secret1", "http://127.0.0.1:" + host.port(), "http://127.0.0.1:" + other.port(), "pay,buy");
			System.setOut(out);
			initOut = buf.toString();
			// The delegate installed by the app is kept and still called, so the app sees every
			// status while the test records it too.
			final SCStsDelegate appDelegate = SCStatistics.sharedInstance().objectCall;
			SCStatistics.sharedInstance().objectCall = new SCStsDelegate()
			{
				public void SCStsInitResult(int status) {}

				public void SCStsSendResult(int status)
				{
					appDelegate.SCStsSendResult(status);
					results.add(status);
				}
			};
		}
	}

	private static void assertResults(Integer... expected) throws InterruptedException
	{
		for (Integer status : expected)
		{
			// poll returns null after 5 s, so a send that never reports fails this equality
			// instead of hanging.
			assertEquals(status, results.poll(5, TimeUnit.SECONDS));
		}
	}

	@Test
	public void eventsReachTheirHostsSigned() throws Exception
	{
		assertTrue(initOut.contains("scsts init success"));
		int n = host.posts().size();
		int m = other.posts().size();
		// The last argument false keeps third-party loggers out; login and level go to host and
		// pay goes to other, matching the pay,buy list given at init.
		SdkManager.scStatistics("login", "{\"uid\":\"u 1\",\"q\":\"a&b\"}", false, false);
		SdkManager.scStatistics("level", "{\"lv\":2}", false, false);
		SdkManager.scStatistics("pay", "{\"money\":6}", false, false);
		assertResults(0, 0, 0);
		List<String[]> posts = host.posts();
		assertEquals(n + 2, posts.size());
		// The data value is form-encoded: the space becomes + and & becomes %26; sign follows as
		// the last field.
		assertEquals("appid=app1&head=login&data=%7B%22uid%22%3A%22u+1%22%2C%22q%22%3A%22a%26b%22%7D"
				+ "&sign=fb3ec934a9c27aeca5e7247a9bd5c71d", posts.get(n)[2]);
		assertTrue(posts.get(n + 1)[2].startsWith("appid=app1&head=level&data=%7B%22lv%22%3A2%7D&sign="));
		assertTrue(other.posts().get(m)[2].contains("&head=pay&"));
	}

	@Test
	public void storedEventFailedGoesWithTheNextOnceHostIsUp() throws Exception
	{
		int port = host.port();
		// With host down, both sends fail; lost (third argument false) is dropped, while kept
		// (true) is stored for later.
		host.stop();
		SdkManager.scStatistics("lost", "{}", false, false);
		SdkManager.scStatistics("kept", "{}", true, false);
		assertResults(1, 1);
		// A new server on the same port stands for the host coming back; the next send delivers
		// stored kept first, then next, giving two 0 statuses.
		host = new HostServer(port);
		SdkManager.scStatistics("next", "{}", false, false);
		assertResults(0, 0);
		List<String[]> posts = host.posts();
		assertEquals(2, posts.size());
		assertTrue(posts.get(0)[2].contains("&head=kept&"));
		assertTrue(posts.get(1)[2].contains("&head=next&"));
	}

	@Test
	public void pauseHoldsPostsUntilResume() throws Exception
	{
		int n = host.posts().size();
		app.pause();
		SdkManager.scStatistics("paused", "{}", false, false);
		// awaitPosts gives up after 1000 ms still at n posts, showing nothing was sent while
		// paused.
		assertEquals(n, host.awaitPosts(n + 1, 1000).size());
		app.resume();
		assertResults(0);
		assertTrue(host.posts().get(n)[2].contains("&head=paused&"));
	}

	@Test
	public void httpAnswersGoToSuccessAndA404ToError() throws Exception
	{
		final List<String> got = new ArrayList<String>();
		SCHttpDelegate delegate = new SCHttpDelegate()
		{
			public void Success(int nRlt, InputStream in)
			{
				try
				{
					got.add(nRlt + " " + new String(in.readAllBytes(), "utf-8"));
				}
				catch (Exception e)
				{
					got.add(e.toString());
				}
			}

			public void Error(Exception e)
			{
				got.add("error");
			}
		};
		String url = "http://127.0.0.1:" + host.port();
		SCHttp.sharedInstance().HttpPost(url + "/cb", "order=1", delegate);
		SCHttp.sharedInstance().HttpGet(url + "/cb", delegate);
		SCHttp.sharedInstance().HttpGet(url + "/none", delegate);
		// The list is checked right after the calls return, so each callback has run before its
		// call returns; /none has no handler and its 404 reaches Error.
		assertEquals(Arrays.asList("200 ok", "200 order=1\n", "error"), got);
	}
}
