/*
 * Posts alerts and events straight to the server, as the multipart form the report screens send,
 * so list screens have rows to load without driving the UI. alert and event build a model with a
 * fresh uid and the signed-in account id. They list the media by extension and hand the Gson JSON
 * to post. post sends the voice file, each media file under its own name, and a json part, and it
 * fails unless the status code is 0.
 */
package com.pellavo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.pellavo.Base.DemoApplication;
import com.pellavo.model.Alert;
import com.pellavo.model.Event;
import com.pellavo.util.HttpJson;
import com.pellavo.util.UUID;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ProxySelector;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;

/** Puts reports on the server stand-in with the multipart form NewAlertActivity / NewEventActivity send. */
final class Reports {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** An alert of the signed-in account with media (.png photos, .mp4 videos) and an optional voice file; its uid. */
	static String alert(String phone, String content, File voice, File... media) throws Exception {
		Alert a = new Alert();
		// The returned uid lets callers find the alert's upload directory, /upload/<uid>/.
		String uid = UUID.create();
		a.setUid(uid);
		a.setAccountId(DemoApplication.getInstance().getAccountid());
		a.setPhoneNumber(phone);
		a.setAddress("洪山区珞喻路1号");
		a.setContent(content);
		a.setImages(names(media, ".png"));
		a.setVideos(names(media, ".mp4"));
		post("alert", new Gson().toJson(a), voice, media);
		return uid;
	}

	static void event(String content, File... media) throws Exception {
		Event e = new Event();
		e.setUid(UUID.create());
		e.setAccountId(DemoApplication.getInstance().getAccountid());
		e.setContent(content);
		e.setImages(names(media, ".png"));
		e.setVideos(names(media, ".mp4"));
		// Events never carry a voice part, so null is passed.
		post("event", new Gson().toJson(e), null, media);
	}

	/** A small real PNG (or, for other names, a file of a few bytes) in dir. */
	static File file(File dir, String name) throws Exception {
		File f = new File(dir, name);
		// PNG names get a real 6 by 4 image that decodes. Other names get a few text bytes that
		// only need to exist.
		if (name.endsWith(".png")) {
			Bitmap b = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xFF3366CC);
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} else {
			Files.write(f.toPath(), ("media " + name).getBytes(UTF8));
		}
		return f;
	}

	private static String names(File[] files, String ext) {
		StringBuilder s = new StringBuilder();
		for (File f : files) {
			if (f.getName().endsWith(ext)) {
				// For x.png and y.png this builds x.png,x.png,y.png,y.png, the same doubled form
				// that joinFileNames gives. Files with other extensions are skipped.
				s.append(s.length() > 0 ? "," : "").append(f.getName()).append(',').append(f.getName());
			}
		}
		// null rather than an empty string when nothing matched, so Gson leaves the field out of
		// the JSON, which it does for null fields by default.
		return s.length() > 0 ? s.toString() : null;
	}

	private static void post(String kind, String json, File voice, File[] media) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		// The route planner follows the default ProxySelector, so these requests honour the JVM's
		// proxy settings.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(),
				ProxySelector.getDefault()));
		try {
			MultipartEntity body = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF8);
			if (voice != null) {
				body.addPart("voiceURL", new FileBody(voice));
			}
			for (File f : media) {
				body.addPart(f.getName(), new FileBody(f));
			}
			body.addPart("json", new StringBody(json, UTF8));
			HttpPost post = new HttpPost("http://203.0.113.10:4765/whcop/api/" + kind);
			post.setEntity(body);
			String answer = EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
			// The answer body is the assert message, so a refusal shows the server's full reply.
			assertEquals(answer, "0", HttpJson.parseStatusCode(answer));
		} finally {
			// Shutting down in finally releases the connection even when the request or the status
			// assert fails.
			client.getConnectionManager().shutdown();
		}
	}
}
