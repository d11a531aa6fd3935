/*
 * Stand-in for PanoramaGL's PLJSONLoader (not the real library class): opens the JSON scene it is
 * given ("res://raw/NAME") and reads it, with each image that the scene names (its "images" and its
 * hotspots' "image", under "urlBase"). A scene or image that can't be had fails the load; nothing
 * is drawn.
 */
package com.panoramagl.loaders;

import android.content.Context;

import com.panoramagl.PLIView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PLJSONLoader implements PLILoader {

	private String mURL;

	public PLJSONLoader(String url) {
		mURL = url;
	}

	@Override
	public void load(PLIView view) {
		Context context = view.getActivity();
		try {
			JSONObject scene = new JSONObject(new String(read(context, mURL), StandardCharsets.UTF_8));
			String base = scene.optString("urlBase", "res://raw") + "/";
			JSONObject images = scene.getJSONObject("images");
			for (Iterator<String> it = images.keys(); it.hasNext(); ) {
				read(context, base + images.getString(it.next()));
			}
			JSONArray hotspots = scene.optJSONArray("hotspots");
			for (int i = 0; hotspots != null && i < hotspots.length(); i++) {
				read(context, base + hotspots.getJSONObject(i).getString("image"));
			}
		} catch (Exception e) {
			throw new RuntimeException("PLJSONLoader: can't load " + mURL, e);
		}
	}

	private static byte[] read(Context context, String url) throws IOException {
		String prefix = "res://raw/";
		int id = url.startsWith(prefix) ? context.getResources().getIdentifier(url.substring(prefix.length()), "raw",
				context.getPackageName()) : 0;
		if (id == 0) {
			throw new FileNotFoundException(url);
		}
		try (InputStream in = context.getResources().openRawResource(id)) {
			return in.readAllBytes();
		}
	}
}
