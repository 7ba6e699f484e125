/*
 * Creates the shared model in onCreate and forwards each lifecycle step to it. The model hears
 * about creation and start after the framework, and about stop and destroy before it.
 */
package com.torlano.tunis;

import android.app.Activity;
import android.os.Bundle;

import com.torlano.library.model.Model;

/*
 * Launcher: creates the model and hands it the activity's lifecycle
 */
public class MainActivity extends Activity
{
	private Model model;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// onStart, onStop and onDestroy all rely on this field being set here.
		model = Model.getInstance(this);
		model.onCreateActivity(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		model.onStartActivity(this);
	}

	@Override
	protected void onStop()
	{
		model.onStopActivity(this);
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		model.onDestroyActivity(this);
		super.onDestroy();
	}
}
