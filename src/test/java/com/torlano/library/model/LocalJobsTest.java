/*
 * Drives the model through AppRunner.launch while the server is unreachable, so every value comes
 * from the bundled config, preferences and files in the app folders. Calling launch again rebuilds
 * the model from disk, which is how these tests check that state persists. Expected counts follow
 * the bundled config: seven channels from three editors, all under country TN.
 */
package com.torlano.library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.preference.PreferenceManager;

import com.torlano.library.tools.JSONDataTools;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/*
 * The jobs that need no server, the server being down
 */
public class LocalJobsTest extends AppRunner
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same default preferences the model reads; tests write time keys here to fake elapsed
	 * time.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Title and link are absent, so they read as "". An id of 0 would make the helper return null.
	 */
	static PressPost post(int id, int channel, String date) throws Exception
	{
		return PressPost.postFromJSONObject(new JSONObject().put("id", id).put("chan", channel).put("date", date));
	}

	//editor/channel of each channel of the category
	static String channelsOf(Model model, String code)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (PressEditorWithChannels editor : model.getEditorsAndChannelsOfCategory(model.getCategoryByCode(code)))
		{
			for (PressChannel channel : editor.getListChannel())
				names.add(editor.getEditor().getIdent() + "/" + channel.getIdent());
		}
		return names.toString();
	}

	@Test
	public void browseCategoriesEditorsAndChannels() throws Exception
	{
		Model model = launch();
		PressConfig config = model.getConfig();

		assertEquals("[carthage/une, carthage/eco, medina/akhbar, sahel/journal]", channelsOf(model, "national"));
		assertEquals("[sahel/journal, sahel/riadha]", channelsOf(model, "video"));
		// Category "" covers every channel: seven names split on six commas.
		assertEquals(7, channelsOf(model, "").split(",").length);
		// No favorite has been added yet, so the favorites category is empty.
		assertEquals("[]", channelsOf(model, "favoris"));
		assertNull(model.getCategoryByCode("unknown"));
		// The four national channels belong to three editors, so three groups.
		assertEquals(3, model.getEditorsAndChannelsOfCategory(model.getCategoryByCode("national")).size());

		assertEquals(Arrays.asList(config.getEditorWithCode("carthage")), model.getEditorsOfCategory(model.getCategoryByCode("economie")));
		assertEquals(3, model.getEditorsOfCategory(model.getCategoryByCode("")).size());
		assertEquals(2, model.getEditorsOfCountryCategory(model.getCategoryByCode("sport")).size());
		PressCountry tunisia = config.countryWithCode("TN");
		// Every editor of the config is Tunisian, hence 3 editors and 7 channels below.
		assertEquals(config.getEditors(), model.getEditorsOfCountry(tunisia));
		assertEquals(3, model.getNbEditorOfCountry(tunisia));
		assertEquals(7, model.getNbChannelOfCountry(tunisia));
		assertEquals(4, model.getNbChannelWithLanguage("fr"));
		assertEquals(2, model.getNbEditorWithLanguage("ar"));
		// An empty language code matches no channel.
		assertEquals(0, model.getNbChannelWithLanguage(""));

		PressChannel riadha = config.getChannelWithNum(7);
		assertSame(config.getEditorWithCode("sahel"), model.getEditorOfChannel(riadha));
		assertSame(riadha, model.getChannelFromPost(post(5, 7, "")));
		// No stored channel has number 0, so a post with chan 0 finds none.
		assertNull(model.getChannelFromPost(post(5, 0, "")));
		// Built outside the config, this channel has no editor object until
		// updateEditorOfChannelArray looks up "medina".
		PressChannel bare = PressChannel.fromJSONObject(new JSONObject("{\"num\": 9, \"editor\": \"medina\", \"ident\": \"x\"}"));
		model.updateEditorOfChannelArray(new ArrayList<PressChannel>(Arrays.asList(bare)));
		assertSame(config.getEditorWithCode("medina"), bare.getEditorObj());
	}

	@Test
	public void favoritesAreRestoredOnTheNextLoad() throws Exception
	{
		Model model = launch();
		PressConfig config = model.getConfig();
		model.addChannelAsFavorite(config.getChannelWithNum(1));
		model.addChannelAsFavorite(config.getChannelWithNum(5));
		model.addChannelAsFavorite(config.getChannelWithNum(3));
		model.setNoPushForChannel(config.getChannelWithNum(5), true);
		// Leaves channels 3 and 5 as favorites, with pushes off for 5.
		model.removeChannelAsFavorite(config.getChannelWithNum(1));
		model.deselectLanguage("en");

		assertEquals("[carthage/eco, medina/world]", channelsOf(model, "favoris"));
		// Only channel 3 of carthage remains once channel 1 is removed.
		assertEquals(1, model.numberOfFavoriteChannelsForEditor(config.getEditorWithCode("carthage")));
		assertEquals(2, model.numberOfFavoriteChannelsForCountry(config.countryWithCode("TN")));

		model = launch();
		ArrayList<PressChannel> favorites = model.getFavoriteChannels();
		// After relaunch, 3 comes before 5 although 5 was added first.
		assertEquals(Arrays.asList(model.getConfig().getChannelWithNum(3), model.getConfig().getChannelWithNum(5)), favorites);
		// The stored entry for channel 5 carries its push setting under PressFavorite's "nopush"
		// key.
		assertTrue(JSONDataTools.readFileFromDocuments(app, "favorites.json").contains("\"nopush\":true"));
	}

	@Test
	public void badFilesAreLeftAside() throws Exception
	{
		// A truncated cached config, truncated favorites and non-JSON saved posts all fail to
		// parse. Loading falls back to the bundled config, with seven channels, and to empty
		// lists.
		JSONDataTools.saveToCache(app, "{\"channels\": [", "config.json");
		JSONDataTools.saveToDocuments(app, "[{\"editor\": \"medina\"", "favorites.json");
		JSONDataTools.saveToDocuments(app, "not json", "saved_posts.json");
		Model model = launch();

		assertEquals(7, model.getConfig().getChannels().size());
		assertTrue(model.getFavoriteChannels().isEmpty());
		assertTrue(model.getSavedPosts().isEmpty());
	}

	@Test
	public void savedPostsOfKnownChannelsAreRestored() throws Exception
	{
		Model model = launch();
		PressPost post = post(11, 0, "2026-12-01 08:00:00");
		// The post came with chan 0; saving it with channel 4 rewrites its channelId, as checked
		// next.
		model.addSavedPosts(post, model.getConfig().getChannelWithNum(4));
		// Post 12 has no channel. It counts in memory now but is gone after the next launch.
		model.addSavedPosts(post(12, 99, "2026-12-01 09:00:00"), null);
		assertEquals(4, post.getChannelId());
		assertEquals(2, model.getSavedPosts().size());
		// A different object with the same id and an empty date still counts as saved.
		assertTrue(model.isPostSaved(post(11, 4, "")));

		model = launch();
		// Only post 11, whose channel 4 exists, survives the reload, with its date intact.
		assertEquals(1, model.getSavedPosts().size());
		assertEquals("2026-12-01 08:00:00", model.getSavedPosts().get(0).getDateStr());
		model.removeSavedPost(post(11, 4, ""));
		assertFalse(model.isPostSaved(post));
		// The removal was written to disk, since a fresh launch finds no saved post.
		assertTrue(launch().getSavedPosts().isEmpty());
	}

	@Test
	public void selectedLanguagesFilterChannelsAndAreKept() throws Exception
	{
		Model model = launch();
		// Two-letter codes concatenated: fr, ar, en.
		assertEquals("fraren", model.getSelectedLanguages());
		model.deselectLanguage("ar");
		// Dropping "ar" removes medina/akhbar from the national list.
		assertEquals("[carthage/une, carthage/eco, sahel/journal]", channelsOf(model, "national"));

		model = launch();
		model.selectLanguage("ar");
		model.selectLanguage("ar");
		// The deselection survived the relaunch, giving "fren". Selecting "ar" then appends it
		// once; the second call adds nothing.
		assertEquals("frenar", model.getSelectedLanguages());
		assertEquals("frenar", launch().getSelectedLanguages());
	}

	@Test
	public void datesAreReadAsGmtAndFormattedFromTheAppStrings() throws Exception
	{
		Model model = launch();
		// Read as GMT, one day after the epoch is 86400000 ms.
		assertEquals(86400000L, model.strDateToTimestamp("1970-01-02 00:00:00"));
		// Any other layout, and the empty string, give 0.
		assertEquals(0, model.strDateToTimestamp("02/01/1970"));
		assertEquals(0, model.strDateToTimestamp(""));

		long now = System.currentTimeMillis();
		// Times are shown in the device's default zone and locale.
		SimpleDateFormat hours = new SimpleDateFormat("HH:mm", Locale.getDefault());
		assertEquals("Aujourd'hui à " + hours.format(now), model.getFormattedDate(now, false));
		assertEquals("Aujourd'hui", model.getFormattedDate(now, true));
		// A timestamp one day earlier is labelled "Hier".
		assertEquals("Hier à " + hours.format(now - 86400000), model.getFormattedDate(now - 86400000, false));
		assertEquals("Hier", model.getFormattedDate(now - 86400000, true));
		long old = model.strDateToTimestamp("2020-03-04 05:06:07");
		// Older dates show day, month, year and time. An unparsable date string gives "".
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(old), model.getFormattedDate(post(1, 1, "2020-03-04 05:06:07")));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(old), model.getFormattedDate(old, true));
		assertEquals("", model.getFormattedDate(post(1, 1, "bad")));
	}

	@Test
	public void rewardLastsHalfAnHourAndAdIdsComeFromTheConfig() throws Exception
	{
		Model model = launch();
		assertFalse(model.haveValidReward());
		model.saveReward();
		assertTrue(model.haveValidReward());
		// A reward stamped 31 minutes ago is no longer valid.
		prefs.edit().putLong("press_last_reward", System.currentTimeMillis() - 31 * 60000).commit();
		assertFalse(model.haveValidReward());

		// These values come from the bundled raw config; the mediation id equals the banner id
		// here.
		assertEquals("raw-banner-id", model.getAdmobBannerID());
		assertEquals("raw-banner-id", model.getAdmobMediationID());
		assertEquals("raw-interstitial-id", model.getAdmobInterstitialID());
		assertEquals("raw-reward-id", model.getAdmobRewardID());
		assertFalse(model.isRewardDisabled());

		JSONObject config = new JSONObject(JSONDataTools.readFileFromResource(app, "config"));
		// A config cached with an empty reward id takes precedence over the bundled one on the
		// next launch. It turns the reward off and supplies a distinct mediation id.
		JSONDataTools.saveToCache(app, config.put("admob_reward", "").put("admob_mediation", "mediation-id").toString(), "config.json");
		model = launch();
		assertTrue(model.isRewardDisabled());
		assertEquals("mediation-id", model.getAdmobMediationID());
	}

	@Test
	public void postListsAreWrittenToAFileAndReadBack() throws Exception
	{
		Model model = launch();
		model.saveSerializableToFile(new ArrayList<PressPost>(Arrays.asList(post(1, 1, "2026-12-01 08:00:00"), post(2, 2, ""))), "posts.bin");

		ArrayList<PressPost> posts = model.readPostListFromFile("posts.bin");
		assertEquals(2, posts.get(1).getId());
		assertEquals("2026-12-01 08:00:00", posts.get(0).getDateStr());
		// A missing file gives null, not an empty list.
		assertNull(model.readPostListFromFile("unknown.bin"));
	}

	@Test
	public void appAndDeviceFacts() throws Exception
	{
		Model model = launch();
		assertEquals("1.0", model.getAppVersion());
		assertTrue(model.firstLaunchAfterInstall);
		// No earlier version was recorded on a first install.
		assertEquals("", model.getPreviousAppVersion());
		assertEquals("Tunis Presse", model.getAppName());
		assertEquals("com.torlano.tunis", model.getPackageName());
		assertEquals("4660", model.getBuild());
		assertTrue(model.getBannerFolderURL(model.getConfig().getEditors().get(0)).endsWith("/banner/"));
		assertTrue(model.getFlagFolderURL().endsWith("/img/flags/"));

		activity.stop();
		// Stopping the only activity clears the foreground and started states and the
		// first-install flag.
		assertFalse(model.isAppInForeground() || model.isStarted() || model.firstLaunchAfterInstall);
		activity.start();
		assertTrue(model.isAppInForeground());

		model = launch();
		// The second launch of the same version is neither a first install nor an update; it
		// reports "1.0" as the previous version.
		assertFalse(model.firstLaunchAfterInstall || model.firstLaunchAfterUpdate);
		assertEquals("1.0", model.getPreviousAppVersion());
		// A stored version older than "1.0" makes the next launch count as an update.
		prefs.edit().putString("presseAppVersion", "0.9").commit();
		model = launch();
		assertTrue(model.firstLaunchAfterUpdate);
		assertEquals("0.9", model.getPreviousAppVersion());
	}

	@Test
	public void imageCacheIsClearedWeekly() throws Exception
	{
		// Same "images" folder that ImageLoader clears.
		File image = new File(app.getCacheDir(), "images/a.png");
		image.getParentFile().mkdirs();
		image.createNewFile();
		launch();
		assertTrue(image.exists());
		// A clear six days ago is recent enough to keep the image; eight days ago triggers
		// clearing on launch.
		prefs.edit().putLong("press_last_cache_clear", System.currentTimeMillis() - 6 * 86400000L).commit();
		launch();
		assertTrue(image.exists());
		prefs.edit().putLong("press_last_cache_clear", System.currentTimeMillis() - 8 * 86400000L).commit();
		launch();
		assertFalse(image.exists());
	}

	@Test
	public void stringHelpers() throws Exception
	{
		Model model = launch();
		// The standard MD5 digest of "abc", in lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", model.md5("abc"));
		assertEquals("a-c-", model.replaceStringBetween("<b>", "</b>", "a<b>x</b>c<b>y</b>", "-"));
		// An end marker before any start marker is left as is.
		assertEquals("a</b>c<b>", model.replaceStringBetween("<b>", "</b>", "a</b>c<b>", "-"));
		// Each "<…>" span is replaced by "", while the lone ">" not preceded by "<" stays.
		assertEquals("5 > 3 ok", model.replaceStringBetween("<", ">", "5 > 3 <i>ok</i>", ""));
		assertEquals("a]b#d", model.replaceStringBetween("[", "]", "a]b[c]d", "#"));
		assertEquals("val", model.getStringBetween("key=[val];", "[", "]"));
		// Without the end marker the result is null.
		assertNull(model.getStringBetween("key=[val;", "[", "]"));
		String coded = model.fs1("Tunis", 7);
		assertNotEquals("Tunis", coded);
		// Applying fs1 twice with the same number gives back the input.
		assertEquals("Tunis", model.fs1(coded, 7));
	}

	@Test
	public void departmentPolygonHoldsThePointsInsideIt() throws Exception
	{
		// Five points of two 8-byte doubles make 80 bytes. ByteBuffer writes them big-endian, and
		// the last point repeats the first.
		ByteBuffer square = ByteBuffer.allocate(80); //(lat, long) points of a closed ring
		for (double[] point : new double[][] {{0, 0}, {0, 10}, {10, 10}, {10, 0}, {0, 0}})
			square.putDouble(point[0]).putDouble(point[1]);
		String data = Base64.getEncoder().encodeToString(square.array());
		// The method is private, so it is reached through reflection.
		Method inside = Model.class.getDeclaredMethod("isLocationInsideDept", Location.class, String.class);
		inside.setAccessible(true);
		Location loc = new Location("");
		loc.setLatitude(5);
		loc.setLongitude(5);
		// (5, 5) lies inside the square from 0 to 10; (5, 15) lies outside.
		assertEquals(true, inside.invoke(launch(), loc, data));
		loc.setLongitude(15);
		assertEquals(false, inside.invoke(Model.getInstance(), loc, data));
	}
}
