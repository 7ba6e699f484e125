/*
 * Starts the app as a device would, through MainActivity under Robolectric, and prints what the
 * Model holds once it has loaded and settled. It prints the app name, version and package, the
 * session country and push token, each category with its channels and their last post dates, and
 * the keywords. It asserts nothing.
 */
package com.torlano.tunis;

import com.torlano.library.model.AppRunner;
import com.torlano.library.model.Model;
import com.torlano.library.model.PressCategory;
import com.torlano.library.model.PressChannel;
import com.torlano.library.model.PressEditorWithChannels;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/*
 * The app's start under Robolectric (README): launches the launcher activity, waits until the
 * model has loaded and started, and prints what it holds
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// setup() drives the activity through create, start and resume, which starts the Model.
		Robolectric.buildActivity(MainActivity.class).setup();
		Model model = Model.getInstance();
		model.waitUntilLoaded();
		// Lets pending work finish, so the last posts and keywords are there before printing.
		AppRunner.settle();

		System.out.println("== " + model.getAppName() + " " + model.getAppVersion() + " (" + model.getPackageName() + ")");
		System.out.println("session country: " + privateField(model, "country") + ", push token: " + privateField(model, "token"));
		for (PressCategory category : model.categories)
		{
			StringBuilder line = new StringBuilder("category '" + category.getCode() + "':");
			for (PressEditorWithChannels editor : model.getEditorsAndChannelsOfCategory(category))
			{
				for (PressChannel channel : editor.getListChannel())
				{
					line.append(" ").append(channel.getEditor()).append("/").append(channel.getIdent());
					if (model.getLastPostOfChannel(channel) != null)
						line.append(" (last post ").append(model.getLastPostOfChannel(channel).getDateStr()).append(")");
				}
			}
			System.out.println(line);
		}
		System.out.println("keywords: " + model.getLastKeywords());
	}

	private static Object privateField(Model model, String name) throws Exception
	{
		// country and token are private fields of Model, so they are read through reflection.
		Field field = Model.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(model);
	}
}
