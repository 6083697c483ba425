/*
 * Base for the app's Robolectric tests. Each test starts from MainMenu, which creates the shared
 * festival client, and moves between screens with next. next builds the activity that the previous
 * one asked to start, using its intent. Asynchronous replies are awaited with waitUntil, which
 * keeps idling the main looper. After each test, queued requests, the cache and image retrieves
 * are cleared so that the next test starts clean.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.solrera.festivalapp.activities.SearchListActivity;
import stubs.festival.FestivalServer;
import stubs.twitter.TwitterServer;

/**
 * Base of the app's tests: starts the stand-in servers of stubs/ once per JVM and points the JVM's
 * proxy settings and twitter4j's URLs at them, so the app's own host names stay.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@BeforeClass
	public static void startServers() {
		// The proxy port property doubles as a once-per-JVM flag, so test classes sharing a JVM
		// reuse the two servers. Port 0 lets each server pick a free port.
		if (System.getProperty("http.proxyPort") == null) {
			FestivalServer festival = FestivalServer.start(0);
			TwitterServer twitter = TwitterServer.start(0);
			TwitterServer.pointTwitter4jAt(twitter.getPort());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(festival.getPort()));
		}
	}

	/** Drops the replies still on their way, so that none reaches the next test. */
	@After
	public void dropPendingReplies() {
		// Skipped when no test has created the shared client yet; the image queue is cleared
		// either way.
		if (ApplicationGlobals.festivalClient != null) {
			ApplicationGlobals.festivalClient.clearCache();
			ApplicationGlobals.festivalClient.cancelRequests(null);
		}
		HttpImageRetrieveQueue.getInstance().clear();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling runs the replies posted by background threads before each check; the 20 ms
			// sleep lets those threads make progress in between.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not met in time");
	}

	/** Starts MainMenu as the launcher does; it creates the shared festival client. */
	protected static MainMenu startMainMenu() {
		return Robolectric.buildActivity(MainMenu.class).setup().get();
	}

	/** Opens the activity that the given one started last, with its intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails, with the intent in the message, when nothing was started or a different activity
		// was.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity, leaves it and comes back, all before the main looper handles a reply. */
	protected static <T extends Activity> T leftAndResumedBeforeTheReply(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).create().start().resume().pause().resume().get();
	}

	/** A local port that nothing listens on, so a connection to it is refused. */
	protected static int closedPort() {
		// The socket is closed by try-with-resources before the port is returned, so nothing
		// listens on it afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A festival client whose server takes each call and never answers, so no reply arrives. */
	protected static FestivalClient silentFestivalClient() {
		try {
			// The socket stays open, held in SILENT_SERVERS, and accept is never called.
			// Connections sit in its backlog and never get a reply.
			ServerSocket silent = new ServerSocket(0);
			SILENT_SERVERS.add(silent);
			return new FestivalClient(null, "1.0", "localhost:" + silent.getLocalPort(), "2015", "en");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static final List<ServerSocket> SILENT_SERVERS = new ArrayList<ServerSocket>();

	/** Taps a main menu button that opens a list, and waits for the list's first rows. */
	protected static SearchListActivity openList(int buttonId) {
		MainMenu menu = startMainMenu();
		menu.findViewById(buttonId).performClick();
		SearchListActivity list = next(menu, SearchListActivity.class);
		waitUntil(() -> list.getListView().getCount() > 0);
		return list;
	}

	/** Taps a list's row as a user would. */
	protected static void click(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// The row view comes from the adapter, so the click carries a view, position and id, as a
		// real tap does.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}
}
