/*
 * Small HTTP helpers. open returns a connection that uses FeaturedAds.ConnectTime as both its
 * connect and read time-out. doRequest2Object reads a whole JSON reply into plain string maps.
 */
package com.valredor.lib;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpClient {

	/**
	 * GETs the url and turns its JSON body into a List of Map<String,String> for an array, or a
	 * Map for an object, every value as its string. Returns null on any failure.
	 */
	public static Object doRequest2Object(String url) {
		try {
			HttpURLConnection conn = open(url);
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int len;
			while ((len = in.read(buff)) != -1)
				body.write(buff, 0, len);
			in.close();
			// The body is decoded as UTF-8, and nextValue returns an object or an array depending
			// on the body's first value.
			Object json = new JSONTokener(body.toString("UTF-8")).nextValue();
			if (json instanceof JSONObject)
				return toMap((JSONObject) json);
			// Any other top-level value fails this cast and, like every error here, ends in the
			// catch with a null result.
			JSONArray array = (JSONArray) json;
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < array.length(); i++)
				list.add(toMap(array.getJSONObject(i)));
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A connection to url with FeaturedAds' time-outs. */
	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout((int) FeaturedAds.ConnectTime);
		conn.setReadTimeout((int) FeaturedAds.ConnectTime);
		return conn;
	}

	private static Map<String, String> toMap(JSONObject object) {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// optString gives a number or boolean as its text, and a nested object or array as its
			// JSON text.
			map.put(key, object.optString(key));
		}
		return map;
	}
}
