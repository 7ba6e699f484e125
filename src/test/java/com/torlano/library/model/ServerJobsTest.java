/*
 * Runs the Model's network jobs against a PressServer that is started before each test on a port
 * chosen by the system and stopped after it. Each test checks what the server recorded (sessions,
 * tokens, push sets, feedback) and what the Model returns, caches and broadcasts. Callbacks are
 * captured by Posts or small arrays and read after await(). settle() is called before reading the
 * server's maps after calls that report nothing back. Several tests then call serverDown() and
 * check what the Model still gives from its kept data.
 */
package com.torlano.library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.torlano.library.tools.JSONDataTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pressapi.PressServer;

/*
 * The jobs that call the press API server, answered by its stand-in on this machine
 */
public class ServerJobsTest extends AppRunner
{
	/**
	 * Robolectric's application, whose shadow records every broadcast intent that broadcasts()
	 * reads back.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private PressServer server;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the JDK HttpServer bind any free port, so getPort() is the only way to learn
		// it; the data folder is resolved against the process working directory.
		server = new PressServer(0, "stubs/server/data");
		// The base URL goes under the property torlano.server, with the port that was just bound.
		System.setProperty("torlano.server", "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer()
	{
		// A delay of 0 closes the server at once, so the next test's server binds a fresh port.
		server.stop();
	}

	//what a list of posts called back
	static final class Posts implements Model.ListPosts_Callback
	{
		/**
		 * Stays null until the callback runs, which is the signal ids() waits for.
		 */
		Boolean statusOK;
		ArrayList<PressPost> posts;
		boolean noMore;

		@Override
		public void onCompleted(boolean statusOK, ArrayList<PressPost> posts, boolean noMore)
		{
			this.posts = posts;
			this.noMore = noMore;
			// Assigned last, so posts and noMore are already set when ids() sees a non-null
			// status.
			this.statusOK = statusOK;
		}

		String ids() throws Exception
		{
			await(() -> statusOK != null);
			// Gives null when the callback passed null posts, otherwise a string such as "[107,
			// 106]".
			return (posts != null) ? idsOf(posts) : null;
		}
	}

	/**
	 * Uses ArrayList.toString, so posts 107 and 106 give "[107, 106]" and an empty list gives
	 * "[]".
	 */
	static String idsOf(List<PressPost> posts)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (PressPost post : posts)
			ids.add(post.getId());
		return ids.toString();
	}

	/**
	 * Actions of every intent broadcast since the application started or since
	 * clearBroadcastIntents was last called.
	 */
	private ArrayList<String> broadcasts()
	{
		ArrayList<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			actions.add(intent.getAction());
		return actions;
	}

	private String uuid()
	{
		// Takes the first key of a ConcurrentHashMap, so it only names the app's session when
		// exactly one session exists, as the first test asserts.
		return server.sessions.keySet().iterator().next();
	}

	@Test
	public void firstStartOpensASessionSendsTheTokenAndRefreshesConfigAndLastPosts() throws Exception
	{
		Model model = launch();

		assertEquals(1, server.sessions.size());
		assertEquals("com.torlano.tunis", server.sessions.get(uuid()).get("app_identifier"));
		assertFalse(server.tokens.get(uuid()).get("token").isEmpty());
		assertEquals("0", server.tokens.get(uuid()).get("nonews"));
		// pushes.get(uuid) must exist, so launching is expected to send the push list even with no
		// favorites; the server only creates that entry on a push call.
		assertTrue(server.pushes.get(uuid()).isEmpty());
		assertEquals(8, model.getConfig().getChannels().size());
		// The server's last posts take the first post of each channel from a list sorted newest
		// first, so 107 is the newest post of channel 1.
		assertEquals(107, model.getLastPostOfChannel(model.getConfig().getChannelWithNum(1)).getId());
		assertEquals("[Budget, Derby]", model.getLastKeywords().toString());
		assertTrue(broadcasts().containsAll(List.of("model_loaded", "list_channels_updated", "last_posts_updated", "keywords_updated")));
	}

	@Test
	public void favoritesArePushedOnAddRemoveAndSession() throws Exception
	{
		Model model = launch();
		PressChannel une = model.getConfig().getChannelWithNum(1);
		PressChannel akhbar = model.getConfig().getChannelWithNum(4);
		model.addChannelAsFavorite(une);
		model.add_channel_push_api(une);
		model.addChannelAsFavorite(akhbar);
		model.add_channel_push_api(akhbar);
		model.removeChannelAsFavorite(une);
		model.remove_channel_push_api(une);
		// The push calls report nothing back, so this waits for them before the server's set is
		// read.
		settle();
		assertEquals("[medina/akhbar]", server.pushes.get(uuid()).toString());

		// Channel 5 is only made a favorite, with no push call, and akhbar's push is turned off.
		model.addChannelAsFavorite(model.getConfig().getChannelWithNum(5));
		model.setNoPushForChannel(akhbar, true);
		launch();
		// The next launch is expected to replace the server's whole set with the favorites whose
		// push is on: world comes in and akhbar drops out.
		assertEquals("[medina/world]", server.pushes.get(uuid()).toString());
	}

	@Test
	public void configIsCachedAndRevalidatedWithItsEtag() throws Exception
	{
		Model model = launch();
		assertTrue(JSONDataTools.readFileFromCache(app, "config.json").contains("iqtisad"));
		assertTrue(model.isRewardDisabled());
		assertEquals("server-mediation-id", model.getAdmobMediationID());
		assertTrue(broadcasts().contains("list_channels_updated"));

		shadowOf(app).clearBroadcastIntents();
		// The second launch sends the cached ETag and gets 304, so the channels come from the
		// cache and no list_channels_updated is broadcast.
		assertEquals(8, launch().getConfig().getChannels().size());
		assertFalse(broadcasts().contains("list_channels_updated"));
		serverDown();
		// With the server down, the config still comes from the cached config.json.
		assertEquals(8, launch().getConfig().getChannels().size());
	}

	@Test
	public void channelPostsArePagedAndCached() throws Exception
	{
		Model model = launch();
		PressChannel une = model.getConfig().getChannelWithNum(1);
		assertTrue(model.shouldReloadPostsOfChannel(une));
		Posts first = new Posts();
		model.get_channel_posts_api(une, first);
		assertEquals("[107, 106, 105, 104, 103]", first.ids());
		assertFalse(first.noMore);
		assertFalse(model.shouldReloadPostsOfChannel(une));
		Posts more = new Posts();
		// The server pages by last and limit, so last 5 and limit 5 give posts 5 to 9. Only 7
		// posts match, so 2 come back, and noMore is true since 5 + 5 >= 7.
		model.get_more_channel_posts_api(une, 5, 5, more);
		assertEquals("[102, 101]", more.ids());
		assertTrue(more.noMore);

		serverDown();
		// After serverDown() the channel's posts come from the cached first page.
		assertEquals(first.ids(), idsOf(model.getPostsOfChannel(une)));
		Posts async = new Posts();
		model.getPostsOfChannel(une, posts -> async.onCompleted(true, posts, false));
		assertEquals(first.ids(), async.ids());
		// Backdating the cache file by 11 minutes must make a reload due, so the freshness window
		// is under 11 minutes.
		new File(app.getCacheDir(), une.getCacheFileName()).setLastModified(System.currentTimeMillis() - 11 * 60000);
		assertTrue(model.shouldReloadPostsOfChannel(une));
	}

	@Test
	public void categoryPostsArePagedAndCachedByLanguages() throws Exception
	{
		Model model = launch();
		PressCategory national = model.getCategoryByCode("national");
		Posts first = new Posts();
		model.get_category_posts_api(national, first);
		assertEquals("[107, 401, 601, 106, 105]", first.ids());
		assertFalse(first.noMore);
		Posts more = new Posts();
		// The 6 posts after the first 5 give 11 matches, and 5 + 20 >= 11 gives noMore.
		model.get_more_category_posts_api(national, 5, 20, more);
		assertEquals("[301, 104, 103, 402, 102, 101]", more.ids());
		assertTrue(more.noMore);
		Posts french = new Posts();
		// Asks only for French channels; the server keeps a post when the lang parameter contains
		// the language of its channel.
		model.get_category_posts_api(national, "fr", french);
		assertEquals("[107, 601, 106, 105, 301]", french.ids());
		Posts video = new Posts();
		model.get_category_posts_api(model.getCategoryByCode("video"), video);
		assertEquals("[701, 601]", video.ids());

		assertEquals(first.ids(), idsOf(model.getPostsOfCategory(national)));
		assertEquals(french.ids(), idsOf(model.getPostsOfCategory(national, "fr")));
		// The Arabic list was never fetched, so nothing is cached for it and a reload is due.
		assertTrue(model.getPostsOfCategory(national, "ar").isEmpty());
		assertFalse(model.shouldReloadPostsOfCategory(national));
		assertTrue(model.shouldReloadPostsOfCategory(national, "ar"));
	}

	@Test
	public void lastPostsAndKeywordsAreKeptForTheNextLoad() throws Exception
	{
		Model model = launch();
		Boolean[] statusOK = new Boolean[1];
		model.get_last_posts_api(ok -> statusOK[0] = ok);
		await(() -> statusOK[0] != null);
		assertTrue(statusOK[0]);
		assertEquals(801, model.getLastPostOfChannel(model.getConfig().getChannelWithNum(8)).getId());

		serverDown();
		model = launch();
		// Channel 7's last post comes back after relaunching with the server down, so the last
		// posts are kept between loads.
		assertEquals(701, model.getLastPostOfChannel(model.getConfig().getChannelWithNum(7)).getId());
		assertEquals("[Budget, Derby]", model.getLastKeywords().toString());
	}

	@Test
	public void pushedPostsOfFavoriteChannels() throws Exception
	{
		Model model = launch();
		model.addChannelAsFavorite(model.getConfig().getChannelWithNum(1));
		model.addChannelAsFavorite(model.getConfig().getChannelWithNum(4));
		assertTrue(model.shouldReloadPushedPosts());
		Posts first = new Posts();
		model.get_pushed_posts_api(first);
		// Only posts of favorite channels 1 and 4 are selected.
		assertEquals("[107, 401, 106, 105, 104]", first.ids());
		assertFalse(first.noMore);
		assertFalse(model.shouldReloadPushedPosts());
		Posts more = new Posts();
		model.get_more_pushed_posts_api(5, 5, more);
		// 5 + 4 = 9 matching posts; last 5 and limit 5 give the last 4, and 10 >= 9 sets noMore.
		assertEquals("[103, 402, 102, 101]", more.ids());
		assertTrue(more.noMore);

		serverDown();
		assertEquals(first.ids(), idsOf(model.getPushedPosts()));
		Posts async = new Posts();
		model.getPushedPosts(posts -> async.onCompleted(true, posts, false));
		assertEquals(first.ids(), async.ids());
		model.removeChannelAsFavorite(model.getConfig().getChannelWithNum(4));
		// Removing a favorite changes the pushed set, so the cached pushed posts must be reloaded.
		assertTrue(model.shouldReloadPushedPosts());
	}

	@Test
	public void onePostById() throws Exception
	{
		Model model = launch();
		Object[] found = new Object[2];
		Object[] unknown = new Object[2];
		// The post is stored before the status, so once await sees the status the post is already
		// there.
		model.get_post_api(301, (ok, post) -> { found[1] = post; found[0] = ok; });
		model.get_post_api(999, (ok, post) -> { unknown[1] = post; unknown[0] = ok; });
		await(() -> found[0] != null && unknown[0] != null);
		assertEquals(true, found[0]);
		assertEquals(3, ((PressPost) found[1]).getChannelId());
		assertEquals(false, unknown[0]);
		// An id the server doesn't have gets an ERROR status, which the Model passes on as false
		// with a null post.
		assertNull(unknown[1]);
	}

	@Test
	public void searchByKeywordAndTextKeepsTheLastSearches() throws Exception
	{
		Model model = launch();
		Posts byKeyword = new Posts();
		model.search_posts_api("budget", true, byKeyword);
		assertEquals("[106, 301, 102]", byKeyword.ids());
		Posts byText = new Posts();
		model.search_posts_api("tunis", false, byText);
		assertEquals("[107, 401, 104, 101]", byText.ids());
		Posts more = new Posts();
		// Last 2 and limit 2 skip 107 and 401 of the 4 matches and give noMore, since 2 + 2 >= 4.
		model.search_more_posts_api("tunis", false, 2, 2, more);
		assertEquals("[104, 101]", more.ids());
		assertTrue(more.noMore);
		Posts unknownChannel = new Posts();
		model.search_posts_api("no config", false, unknownChannel);
		// A search with no match is still a success and gives an empty list, unlike the empty
		// search below.
		assertEquals("[]", unknownChannel.ids());
		Posts empty = new Posts();
		model.search_posts_api("", false, empty);
		// Called only to wait for the callback; the server answers an empty text with ERROR.
		empty.ids();
		assertFalse(empty.statusOK);

		for (int i = 0; i < 11; ++i)
			model.search_posts_api("word" + i, false, null);
		model.search_posts_api("WORD5", false, null);
		model.search_posts_api("derby", false, null);
		settle();
		// WORD5 is expected to move word5 to the front in lower case, derby is expected not to
		// enter, and the list holds ten, so word0 and the earlier searches fall out.
		String searches = "[word5, word10, word9, word8, word7, word6, word4, word3, word2, word1]";
		assertEquals(searches, model.getLastSearches().toString());
		model = launch();
		assertEquals(searches, model.getLastSearches().toString());
		model.clearLastSearches();
		// The cleared list must stay empty after a relaunch, so the clearing is saved as well.
		assertTrue(launch().getLastSearches().isEmpty());
	}

	@Test
	public void feedbackIsKeptByTheServer() throws Exception
	{
		Model model = launch();
		Boolean[] statusOK = new Boolean[2];
		model.send_feedback_api("reader@example.com", "Nice app", ok -> statusOK[0] = ok);
		model.send_feedback_api("reader@example.com", "", ok -> statusOK[1] = ok);
		await(() -> statusOK[1] != null);
		assertTrue(statusOK[0]);
		// The server rejects an empty message, and only the first feedback is kept.
		assertFalse(statusOK[1]);
		assertEquals(1, server.feedbacks.size());
		assertEquals("Nice app", server.feedbacks.get(0).get("message"));
		assertEquals(uuid(), server.feedbacks.get(0).get("uuid"));
	}

	@Test
	public void serverDownGivesStatusNotOkAndCachesNothing() throws Exception
	{
		serverDown();
		Model model = launch();
		PressChannel une = model.getConfig().getChannelWithNum(1);
		assertNull(model.getLastPostOfChannel(une));
		Posts posts = new Posts();
		model.get_channel_posts_api(une, posts);
		// With the server down, the callback gives null posts and a false status.
		assertNull(posts.ids());
		assertFalse(posts.statusOK);
		Posts pushed = new Posts();
		model.get_pushed_posts_api(pushed);
		assertNull(pushed.ids());
		assertTrue(model.getPostsOfChannel(une).isEmpty());
		assertTrue(model.getPushedPosts().isEmpty());
		// Nothing was cached, so a reload stays due.
		assertTrue(model.shouldReloadPostsOfChannel(une));
	}
}
