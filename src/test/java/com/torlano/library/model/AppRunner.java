package com.torlano.library.model;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.torlano.tunis.MainActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/*
 * Starts the app as Android would, its requests sent to this machine (by default to a closed port)
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner
{
	protected ActivityController<MainActivity> activity;

	@Before
	public void serverDown()
	{
		System.setProperty("torlano.server", "http://127.0.0.1:1");
	}

	//launches the activity in a new app process: a new model, loaded and started
	protected Model launch() throws Exception
	{
		Field instance = Model.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		Model model = Model.getInstance();
		model.waitUntilLoaded();
		settle();
		return model;
	}

	//waits until the requests queued so far, and those they queue, have ended and called back
	public static void settle() throws Exception
	{
		for (int i = 0; i < 3; ++i)
		{
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params)
				{
					return null;
				}
			}.execute().get(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	//runs the main looper until the condition holds
	public static void await(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 1000 && !condition.call(); ++i)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
