// Stand-in for xUtils' RequestParams: text and file parts for a multipart body, in insertion order.
package com.lidroid.xutils.http;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class RequestParams {
	private final List<Object[]> parts = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		parts.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		parts.add(new Object[] { name, file });
	}

	/** All parameters as a multipart body: text in UTF-8, files as file parts. */
	public MultipartEntity getEntity() throws java.io.UnsupportedEncodingException {
		Charset utf8 = Charset.forName("UTF-8");
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8);
		for (Object[] p : parts) {
			if (p[1] instanceof File) {
				entity.addPart((String) p[0], new FileBody((File) p[1]));
			} else {
				entity.addPart((String) p[0], new StringBody(String.valueOf(p[1]), utf8));
			}
		}
		return entity;
	}
}
