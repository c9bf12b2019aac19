// Stand-in for xUtils' HttpUtils: sends a multipart request through httpclient 4.0.3 on a worker thread
// (JVM proxy honoured), reporting upload progress and the result to the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ProxySelector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	private static final int STEP = 8 * 1024;

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				client.setRoutePlanner(new ProxySelectorRoutePlanner(
						client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
				try {
					// The method argument is ignored and every request is a POST, whereas xUtils'
					// HttpUtils sends with the method it is given.
					HttpPost post = new HttpPost(url);
					HttpEntity entity = (params == null ? new RequestParams() : params).getEntity();
					post.setEntity(new Counting(entity, main, callBack));
					HttpResponse response = client.execute(post);
					final long sent = entity.getContentLength();
					main.post(new Runnable() {
						public void run() {
							callBack.onLoading(sent, sent, false);
						}
					});
					final int status = response.getStatusLine().getStatusCode();
					final String body = response.getEntity() == null ? ""
							: EntityUtils.toString(response.getEntity(), "UTF-8");
					main.post(new Runnable() {
						public void run() {
							if (status < 300) {
								callBack.onSuccess(new ResponseInfo<String>(body));
							} else {
								callBack.onFailure(new HttpException("HTTP " + status), body);
							}
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e), String.valueOf(e));
						}
					});
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}, "HttpUtils").start();
	}

	/** Passes the body through, posting onLoading(total, current, true) every STEP bytes and at the end. */
	private static class Counting extends HttpEntityWrapper {
		private final Handler main;
		private final RequestCallBack<String> callBack;

		Counting(HttpEntity entity, Handler main, RequestCallBack<String> callBack) {
			super(entity);
			this.main = main;
			this.callBack = callBack;
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			final long total = getContentLength();
			FilterOutputStream counter = new FilterOutputStream(out) {
				long current, posted;

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					current += len;
					if (current - posted >= STEP) post();
				}

				@Override
				public void write(int b) throws IOException {
					out.write(b);
					current++;
					if (current - posted >= STEP) post();
				}

				@Override
				public void flush() throws IOException {
					out.flush();
					if (current > posted) post();
				}

				void post() {
					final long now = current;
					posted = now;
					main.post(new Runnable() {
						public void run() {
							callBack.onLoading(total, now, true);
						}
					});
				}
			};
			super.writeTo(counter);
			counter.flush();
		}
	}
}
