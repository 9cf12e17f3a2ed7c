package com.welbenex.colormeforkids;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

// Asks the ad service for an ad: getResponseByXML posts the request and keeps the answer, getResponseByFile reads the ad out of it.
public class HTTPOST {
	public JSONObject jsonobject;
	public String imageUrl, pageUrl, close;
	private String response;

	/**
	 * Blocks until the post ends; a failed post leaves response as it was, null before any answer.
	 */
	public void getResponseByXML(final String url, final String xml) {
		// The main thread may not use the network: post on a worker and wait for it.
		Thread worker = new Thread(() -> {
			try {
				URLConnection connection = new URL(url).openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(xml.getBytes("UTF-8"));
				}
				response = AppActivity.convertStreamToString(connection.getInputStream());
			} catch (Exception e) {
				Log.e("HTTPOST", "no answer from " + url, e);
			}
		});
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the worker may still set response after this returns.
			Thread.currentThread().interrupt();
		}
	}

	public void getResponseByFile(String url) {
		if (response == null) return;
		try {
			JSONObject ad = new JSONObject(response);
			imageUrl = ad.getString("image");
			pageUrl = ad.getString("page");
			close = ad.optString("close", null);
			// Set last: it changes only when both image and page were found.
			jsonobject = ad;
		} catch (JSONException e) {
			Log.e("HTTPOST", "no ad in the answer from " + url, e);
		}
	}
}
