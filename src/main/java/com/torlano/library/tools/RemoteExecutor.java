/*
 * Runs one HTTP request on a worker thread, configured through setters before execute.
 * doInBackground builds the URL-encoded query and sends it in the URL for GET or as a form body
 * for POST. It treats only HTTP 200 as success, reading the body and the new ETag. It then calls
 * the listener on the worker thread; onPostExecute calls it again on the main thread with the same
 * outcome.
 */
package com.torlano.library.tools;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/*
 * One HTTP request (GET or POST of name/value pairs) made off the main thread.
 * The system property torlano.server, when set, replaces the scheme, host and port of the URL.
 */
public class RemoteExecutor extends AsyncTask<Void, Void, String>
{
	/**
	 * Both callbacks receive the same success flag and result string; the result is null on any
	 * failure.
	 */
	public interface OnCompletionListener
	{
		//called on the main thread
		void onCompletion(boolean success, String result);

		//called on the worker thread, before onCompletion
		void onAsyncCompletion(boolean success, String result);
	}

	private String name;
	private String url;
	private List<Pair<String, String>> nameValuePairs;
	private String method = "GET";
	/**
	 * Left unchanged when the answer is not 200, such as a 304 reply to If-None-Match. It becomes
	 * null when a 200 answer carries no ETag header.
	 */
	private String etag; //sent as If-None-Match, then read from the answer
	private OnCompletionListener listener;
	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask makes the background write
	 * visible there.
	 */
	private boolean success = false;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setNameValuePairs(List<Pair<String, String>> nameValuePairs)
	{
		this.nameValuePairs = nameValuePairs;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}

	public void setEtag(String etag)
	{
		this.etag = etag;
	}

	public String getEtag()
	{
		return etag;
	}

	public void setOnCompletionListener(OnCompletionListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		String result = null;
		try
		{
			StringBuilder query = new StringBuilder();
			if (nameValuePairs != null)
			{
				for (Pair<String, String> pair : nameValuePairs)
				{
					if (query.length() > 0)
						query.append('&');
					// A null value is sent as an empty string. URLEncoder turns a space into "+",
					// so the pair ("q", "a b") gives "q=a+b".
					query.append(URLEncoder.encode(pair.first, "UTF-8")).append('=').append(URLEncoder.encode((pair.second != null) ? pair.second : "", "UTF-8"));
				}
			}

			boolean post = "POST".equals(method);
			URL target = new URL((post || query.length() == 0) ? url : url + (url.contains("?") ? "&" : "?") + query);
			String server = System.getProperty("torlano.server");
			if (server != null && server.length() > 0)
				target = new URL(server + target.getFile());

			HttpURLConnection connection = (HttpURLConnection) target.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod(method);
			if (etag != null && etag.length() > 0)
				connection.setRequestProperty("If-None-Match", etag);
			if (post)
			{
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream())
				{
					out.write(query.toString().getBytes(StandardCharsets.UTF_8));
				}
			}

			// Any status other than 200, including 304 and redirects left unfollowed, counts as
			// failure and leaves the body unread.
			success = (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
			if (success)
			{
				etag = connection.getHeaderField("ETag");
				result = JSONDataTools.readStream(connection.getInputStream());
			}
			connection.disconnect();
		}
		catch (Exception e)
		{
			success = false;
			// Only the exception's class name is logged, not its message.
			Log.w("RemoteExecutor", name + " failed: " + e.getClass().getSimpleName());
		}

		if (listener != null)
			listener.onAsyncCompletion(success, result);

		return result;
	}

	@Override
	protected void onPostExecute(String result)
	{
		if (listener != null)
			listener.onCompletion(success, result);
	}
}
