// Stand-in for afinal's FinalHttp: GET/POST through httpclient 4.0.3 on a worker thread (JVM proxy
// honoured), result handed to the AjaxCallBack on the main thread. One client (and cookie store) per instance.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.net.ProxySelector;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class FinalHttp {
	private final DefaultHttpClient client;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public FinalHttp() {
		// No timeouts, retry handler or gzip interceptors are set on this client. afinal's client
		// retries failed requests and asks for gzip.
		DefaultHttpClient plain = new DefaultHttpClient();
		HttpParams params = plain.getParams();
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				plain.getConnectionManager().getSchemeRegistry()), params);
		client.setRoutePlanner(new ProxySelectorRoutePlanner(
				client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
	}

	public HttpClient getHttpClient() {
		return client;
	}

	/** A header sent with every later request of this instance (same name: replaced). */
	public void addHeader(String name, String value) {
		synchronized (headers) {
			headers.put(name, value);
		}
	}

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		get(url, null, callBack);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		if (params != null && !params.getParamsList().isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.getParamsList(), "UTF-8");
		}
		send(new HttpGet(url), callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		HttpPost post = new HttpPost(url);
		try {
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params.getParamsList(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		send(post, callBack);
	}

	@SuppressWarnings("unchecked")
	private void send(final HttpUriRequest request, AjaxCallBack<? extends Object> callBack) {
		final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
		synchronized (headers) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				request.addHeader(h.getKey(), h.getValue());
			}
		}
		final Handler main = new Handler(Looper.getMainLooper());
		// Each request gets its own new thread, and onStart is never called. afinal runs requests
		// on a shared pool and calls onStart on the main thread before sending.
		new Thread(new Runnable() {
			public void run() {
				Runnable result;
				try {
					HttpResponse response = client.execute(request);
					final int status = response.getStatusLine().getStatusCode();
					final String body = response.getEntity() == null ? ""
							: EntityUtils.toString(response.getEntity(), "UTF-8");
					if (status >= 200 && status < 300) {
						result = new Runnable() {
							public void run() {
								if (cb != null) cb.onSuccess(body);
							}
						};
					} else {
						result = failure(cb, null, status, body);
					}
				} catch (final Exception e) {
					request.abort();
					result = failure(cb, e, 0, String.valueOf(e));
				}
				main.post(result);
			}
		}, "FinalHttp").start();
	}

	private static Runnable failure(final AjaxCallBack<Object> cb, final Throwable t, final int status,
			final String msg) {
		return new Runnable() {
			public void run() {
				if (cb != null) cb.onFailure(t, status, msg);
			}
		};
	}
}
