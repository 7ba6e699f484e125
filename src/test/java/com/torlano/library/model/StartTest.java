/*
 * Launches the Model without a PressServer or a torlano.server property and checks what it loads
 * from the app's settings and raw config: 7 channels, against 8 from the server's config.
 */
package com.torlano.library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlano.tunis.App;

import java.util.ArrayList;

import org.junit.Test;

public class StartTest extends AppRunner
{
	@Test
	public void launchLoadsAppSettingsAndRawConfig() throws Exception
	{
		Model model = launch();

		assertTrue(model.app instanceof App);
		assertTrue(model.isLoaded() && model.isStarted() && model.isAppInForeground());
		assertEquals(7, model.getConfig().getChannels().size());
		ArrayList<String> codes = new ArrayList<String>();
		for (PressCategory category : model.categories)
			codes.add(category.getCode());
		// The second category code is empty, and favoris and saved stand at the two ends.
		assertEquals("[favoris, , national, monde, sport, economie, video, saved]", codes.toString());
		assertEquals("carthage", model.getConfig().getChannelWithNum(2).getEditorObj().getIdent());
	}
}
