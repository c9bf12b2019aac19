/*
 * Plain row bean holding an id and a whole CookieStore. Its getter and setter pairs let a
 * persistence layer read and write both fields.
 */
package com.pellavo.util;

import org.apache.http.client.CookieStore;

/**
 * Row of the saved cookie store; FinalDb keeps it by reflection, the store as a serialized blob.
 */
public class CookieMessageDb {

	private String id;
	private CookieStore content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CookieStore getContent() {
		return content;
	}

	public void setContent(CookieStore content) {
		this.content = content;
	}
}
