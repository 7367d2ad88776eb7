/*
 * Queues each request on one worker thread, so requests run one at a time in submission order, and
 * each handler runs on that worker rather than the UI thread. Bget and Bpost only build the URL or
 * form body. request then opens the connection, sends any body, reads the reply and maps failures
 * to the codes 1001 and 1002.
 */
package com.calribex.asynchttp;

import com.calribex.asynchttp.support.ParamsWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests one after another on a worker thread, in the order they were made, and calls the
 * handler there.
 */
public class AsyncHttpConnection {

	private static AsyncHttpConnection instance;
	private ExecutorService worker = Executors.newSingleThreadExecutor();

	public static synchronized AsyncHttpConnection getInstance() {
		if (instance == null) {
			instance = new AsyncHttpConnection();
		}
		return instance;
	}

	public void Bget(String url, ParamsWrapper params, StringResponseHandler handler) {
		// A null wrapper sends the URL unchanged; otherwise the wrapper's toString is appended as
		// the query.
		request(params == null ? url : url + "?" + params, null, handler);
	}

	public void Bpost(String url, ParamsWrapper params, StringResponseHandler handler) {
		// params must not be null, because its toString becomes the form-encoded body.
		request(url, params.toString(), handler);
	}

	private void request(final String url, final String body, final StringResponseHandler handler) {
		worker.execute(new Runnable() {

			@Override
			public void run() {
				URL u = null;
				String response;
				int code;
				try {
					u = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) u.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(15000);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes(StandardCharsets.UTF_8));
						out.close();
					}
					code = conn.getResponseCode();
					// A status of 400 or above puts the body on the error stream, which can be
					// null; read turns null into an empty string.
					response = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
					conn.disconnect();
				} catch (SocketTimeoutException e) {
					response = "timeout";
					code = 1001;
				} catch (IOException e) {
					response = String.valueOf(e);
					code = 1002;
				}
				handler.onResponse(response, u, code);
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

}
