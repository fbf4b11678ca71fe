/*
 * Posts forms to the server, getting a client from LenientSslSocketFactory for each request.
 * postMultipart sends text and file parts and returns the reply, and reportTrack sends a
 * URL-encoded track report and discards the reply. Both go through post, which decodes the reply
 * as UTF-8 and shuts the client's connection manager down in finally.
 */
package com.letv.run4fun;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class HttpUtils {
	// params as UTF-8 text parts, files as file parts named by their keys; "" on failure
	public static String postMultipart(String url, Map<String, String> params, Map<String, String> files) {
		try {
			MultipartEntity entity = new MultipartEntity();
			for (Map.Entry<String, String> e : params.entrySet())
				entity.addPart(e.getKey(), new StringBody(e.getValue(), Charset.forName("UTF-8")));
			for (Map.Entry<String, String> e : files.entrySet())
				entity.addPart(e.getKey(), new FileBody(new File(e.getValue())));
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			// Any exception ends in the catch and gives "", including a file that cannot be read
			// or a null map. An empty reply and a failure therefore look the same.
			return post(post);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void reportTrack(runapp app, String startTime, String info) {
		try {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			// The form carries the settings stored under irun_uid and irun_token, then the start
			// time and info text as given.
			form.add(new BasicNameValuePair("u", app.getSetting("irun_uid")));
			form.add(new BasicNameValuePair("ut", app.getSetting("irun_token")));
			form.add(new BasicNameValuePair("s", startTime));
			form.add(new BasicNameValuePair("info", info));
			HttpPost post = new HttpPost("https://tracks.example/db/track/info.php");
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			// The reply is ignored and failures are only printed, so the caller learns nothing of
			// the outcome.
			post(post);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String post(HttpPost post) throws Exception {
		HttpClient client = LenientSslSocketFactory.createDefaultClient();
		try {
			return EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
