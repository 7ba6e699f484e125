/*
 * Stand-in for Google Play services' Task (Play services can't be had here): a task that is
 * already complete, so each listener is called as soon as it is added.
 */
package com.google.android.gms.tasks;

public class Task<TResult>
{
	private final TResult result;

	public Task(TResult result)
	{
		this.result = result;
	}

	public boolean isSuccessful()
	{
		return result != null;
	}

	public TResult getResult()
	{
		return result;
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener)
	{
		listener.onComplete(this);
		return this;
	}
}
