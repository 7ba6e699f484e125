/*
 * Stand-in for the press API server that the app's Model calls (the real one can't be had here).
 * A small HTTP server on the JDK alone, serving every endpoint that Model calls from its data files
 * (data/config.json, data/posts.json) and keeping what the app sends in memory. It routes by the
 * endpoint's file name, whatever the path before it. Run: java stubs/server/pressapi/PressServer.java PORT [DATA_FOLDER]
 */
package pressapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The constructor reads config.json, tags it with its MD5 digest as a quoted hex ETag, indexes the
 * config's channels by num, takes the first country's code and loads posts.json sorted newest
 * first by date string. handle merges the query and the form body into one parameter map, where a
 * body pair overrides a query pair of the same name. Config endpoints answer 304 with no body when
 * If-None-Match equals the ETag. Every other endpoint goes through answer, and a null result or a
 * RuntimeException becomes {"status":"ERROR"}, with status 200 for names ending in .php and 404
 * otherwise. Post lists are paged by last and limit (5 by default): with 12 matches, last=10 and
 * limit=5 give posts 10 and 11 and nomore true. The public maps and the list hold what the app
 * sent.
 */
public final class PressServer
{
	private static final int PAGE = 5; //posts of a first page

	public final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<String, Map<String, String>>(); //by uuid
	public final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<String, Map<String, String>>(); //token, nonews, nosound by uuid
	public final Map<String, Set<String>> pushes = new ConcurrentHashMap<String, Set<String>>(); //editor/channel pushed, by uuid
	public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final String config;
	private final String configEtag;
	private final Map<Long, Map<String, Object>> channels = new LinkedHashMap<Long, Map<String, Object>>(); //by number
	private final String country;
	private final List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>(); //newest first
	private final List<Object> keywords;
	private final HttpServer server;
	private boolean verbose = false;

	@SuppressWarnings("unchecked")
	public PressServer(int port, String dataFolder) throws Exception
	{
		config = new String(Files.readAllBytes(Paths.get(dataFolder, "config.json")), StandardCharsets.UTF_8);
		StringBuilder etag = new StringBuilder("\"");
		for (byte b : MessageDigest.getInstance("MD5").digest(config.getBytes(StandardCharsets.UTF_8)))
			etag.append(String.format("%02x", b));
		configEtag = etag.append('"').toString();

		Map<String, Object> configObj = (Map<String, Object>) parse(config, new int[] {0});
		for (Object channel : (List<Object>) configObj.get("channels"))
			channels.put((Long) ((Map<String, Object>) channel).get("num"), (Map<String, Object>) channel);
		country = (String) ((Map<String, Object>) ((List<Object>) configObj.get("countries")).get(0)).get("code");

		Map<String, Object> data = (Map<String, Object>) parse(new String(Files.readAllBytes(Paths.get(dataFolder, "posts.json")), StandardCharsets.UTF_8), new int[] {0});
		for (Object post : (List<Object>) data.get("posts"))
			posts.add((Map<String, Object>) post);
		posts.sort((a, b) -> ((String) b.get("date")).compareTo((String) a.get("date")));
		keywords = (List<Object>) data.get("keywords");

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws Exception
	{
		PressServer pressServer = new PressServer(Integer.parseInt(args[0]), (args.length > 1) ? args[1] : "stubs/server/data");
		pressServer.verbose = true;
		System.out.println("press API stand-in on http://127.0.0.1:" + pressServer.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : ((query != null) ? query + "&" : "").concat(body).split("&"))
		{
			if (pair.contains("="))
				params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		}

		String answer;
		int code = 200;
		if (name.equals("get_config.php") || name.equals("get_config_multi.php"))
		{
			exchange.getResponseHeaders().set("ETag", configEtag);
			if (configEtag.equals(exchange.getRequestHeaders().getFirst("If-None-Match")))
				code = 304;
			answer = config;
		}
		else
		{
			Map<String, Object> result;
			try
			{
				result = answer(name, params);
			}
			catch (RuntimeException e)
			{
				result = null;
			}
			if (result == null)
			{
				result = new LinkedHashMap<String, Object>();
				result.put("status", "ERROR");
				code = name.endsWith(".php") ? 200 : 404;
			}
			answer = json(result);
		}

		if (verbose)
			System.out.println(name + " " + params + " -> " + code);
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, (code == 304) ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			if (code != 304)
				out.write(bytes);
		}
	}

	//answer of the endpoint, null when the request can't be served
	@SuppressWarnings("unchecked")
	private Map<String, Object> answer(String name, Map<String, String> p)
	{
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("status", "OK");
		String uuid = p.getOrDefault("uuid", "");
		List<Map<String, Object>> selected = new ArrayList<Map<String, Object>>();
		switch (name)
		{
			case "new_session.php":
				if (uuid.isEmpty())
					return null;
				sessions.put(uuid, p);
				result.put("country", country);
				return result;
			case "update_token.php":
				if (uuid.isEmpty() || p.getOrDefault("token", "").isEmpty())
					return null;
				Map<String, String> token = new LinkedHashMap<String, String>();
				for (String key : new String[] {"token", "nonews", "nosound"})
					token.put(key, p.get(key));
				tokens.put(uuid, token);
				return result;
			case "add_channel_push.php":
			case "remove_channel_push.php":
				String channel = p.get("editor") + "/" + p.get("channel");
				if (uuid.isEmpty() || channel(channel) == null)
					return null;
				Set<String> pushed = pushes.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet());
				if (name.startsWith("add"))
					pushed.add(channel);
				else
					pushed.remove(channel);
				return result;
			case "update_channels_push.php":
				if (uuid.isEmpty())
					return null;
				Set<String> channelSet = ConcurrentHashMap.newKeySet();
				channelSet.addAll(channelsParam(p));
				pushes.put(uuid, channelSet);
				return result;
			case "send_feedback.php":
				if (uuid.isEmpty() || p.getOrDefault("message", "").isEmpty())
					return null;
				feedbacks.add(p);
				return result;
			case "get_post_cache.php":
				for (Map<String, Object> post : posts)
				{
					if (String.valueOf(post.get("id")).equals(p.get("id")))
						result.put("post", post);
				}
				return result.containsKey("post") ? result : null;
			case "get_last_posts.php":
				List<Object> lastPosts = new ArrayList<Object>();
				for (Map<String, Object> channelObj : channels.values())
				{
					for (Map<String, Object> post : posts)
					{
						if (post.get("chan").equals(channelObj.get("num")))
						{
							Map<String, Object> last = new LinkedHashMap<String, Object>(post);
							last.put("editor", channelObj.get("editor"));
							last.put("channel", channelObj.get("ident"));
							lastPosts.add(last);
							break;
						}
					}
				}
				List<Object> keys = new ArrayList<Object>();
				for (Object keyword : keywords)
					keys.add(Collections.singletonMap("key", keyword));
				result.put("posts", lastPosts);
				result.put("keywords", keys);
				return result;
			case "get_channel_posts.php":
				for (Map<String, Object> post : posts)
				{
					if ((p.get("editor") + "/" + p.get("channel")).equals(ident(post)))
						selected.add(post);
				}
				break;
			case "get_category_posts.php":
				String catego = p.getOrDefault("catego", "");
				for (Map<String, Object> post : posts)
				{
					Map<String, Object> channelObj = channels.get(post.get("chan"));
					if (channelObj != null && (catego.isEmpty() || catego.equals(channelObj.get("catego")) || catego.equals(channelObj.get("catego2")) || (catego.equals("video") && Boolean.TRUE.equals(channelObj.get("video"))))
						&& (!p.containsKey("lang") || p.get("lang").contains((String) channelObj.get("lang"))))
						selected.add(post);
				}
				break;
			case "get_pushed_posts.php":
				Set<String> favorites = channelsParam(p);
				for (Map<String, Object> post : posts)
				{
					if (favorites.contains(ident(post)))
						selected.add(post);
				}
				break;
			case "search_posts.php":
				String text = p.getOrDefault("text", "").toLowerCase();
				if (text.isEmpty())
					return null;
				for (Map<String, Object> post : posts)
				{
					if ("1".equals(p.get("is_key")) ? json(post.get("keys")).toLowerCase().contains("\"" + text + "\"")
						: ((String) post.get("title")).toLowerCase().contains(text))
						selected.add(post);
				}
				break;
			default:
				return null;
		}

		//page of the selected posts
		int last = Integer.parseInt(p.getOrDefault("last", "0"));
		int limit = Integer.parseInt(p.getOrDefault("limit", String.valueOf(PAGE)));
		result.put("posts", new ArrayList<Object>(selected.subList(Math.min(last, selected.size()), Math.min(last + limit, selected.size()))));
		result.put("nomore", last + limit >= selected.size());
		return result;
	}

	//editor/channel of the config's channel, null when it has none
	private Map<String, Object> channel(String ident)
	{
		for (Map<String, Object> channel : channels.values())
		{
			if (ident.equals(channel.get("editor") + "/" + channel.get("ident")))
				return channel;
		}
		return null;
	}

	//editor/channel of the post's channel
	private String ident(Map<String, Object> post)
	{
		Map<String, Object> channel = channels.get(post.get("chan"));
		return (channel != null) ? channel.get("editor") + "/" + channel.get("ident") : "";
	}

	//editor/channel of the known channels of the JSON array of the channels parameter
	@SuppressWarnings("unchecked")
	private Set<String> channelsParam(Map<String, String> p)
	{
		Set<String> set = new HashSet<String>();
		for (Object obj : (List<Object>) parse(p.getOrDefault("channels", "[]"), new int[] {0}))
		{
			String ident = ((Map<String, Object>) obj).get("editor") + "/" + ((Map<String, Object>) obj).get("id");
			if (channel(ident) != null)
				set.add(ident);
		}
		return set;
	}

	//JSON value starting at pos[0]: a Map, List, String, Long, Double, Boolean or null
	static Object parse(String s, int[] pos)
	{
		while (Character.isWhitespace(s.charAt(pos[0])))
			++pos[0];
		char c = s.charAt(pos[0]);
		if (c == '{' || c == '[')
		{
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			List<Object> list = new ArrayList<Object>();
			++pos[0];
			while (true)
			{
				while (Character.isWhitespace(s.charAt(pos[0])) || s.charAt(pos[0]) == ',')
					++pos[0];
				if (s.charAt(pos[0]) == '}' || s.charAt(pos[0]) == ']')
					break;
				if (c == '[')
				{
					list.add(parse(s, pos));
					continue;
				}
				String key = (String) parse(s, pos);
				pos[0] = s.indexOf(':', pos[0]) + 1;
				map.put(key, parse(s, pos));
			}
			++pos[0];
			return (c == '{') ? map : list;
		}
		if (c == '"')
		{
			StringBuilder str = new StringBuilder();
			for (char ch = s.charAt(++pos[0]); ch != '"'; ch = s.charAt(++pos[0]))
			{
				if (ch == '\\')
				{
					ch = s.charAt(++pos[0]);
					if (ch == 'u')
					{
						ch = (char) Integer.parseInt(s.substring(pos[0] + 1, pos[0] + 5), 16);
						pos[0] += 4;
					}
					else if (ch == 'n' || ch == 't')
						ch = (ch == 'n') ? '\n' : '\t';
				}
				str.append(ch);
			}
			++pos[0];
			return str.toString();
		}
		int start = pos[0];
		while (pos[0] < s.length() && ",}] \n\r\t".indexOf(s.charAt(pos[0])) < 0)
			++pos[0];
		String word = s.substring(start, pos[0]);
		if (word.equals("null"))
			return null;
		if (word.equals("true") || word.equals("false"))
			return Boolean.valueOf(word);
		return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
	}

	static String json(Object value)
	{
		StringBuilder out = new StringBuilder();
		if (value instanceof Map)
		{
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				out.append((out.length() == 0) ? "{" : ",").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			return (out.length() == 0) ? "{}" : out.append('}').toString();
		}
		if (value instanceof List)
		{
			for (Object item : (List<?>) value)
				out.append((out.length() == 0) ? "[" : ",").append(json(item));
			return (out.length() == 0) ? "[]" : out.append(']').toString();
		}
		if (value instanceof String)
		{
			for (char ch : ((String) value).toCharArray())
				out.append((ch == '"' || ch == '\\') ? "\\" + ch : (ch < ' ') ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
			return "\"" + out + "\"";
		}
		return String.valueOf(value);
	}
}
