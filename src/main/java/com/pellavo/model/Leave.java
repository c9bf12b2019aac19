/*
 * Read-only notice record with title, content, author and two timestamp strings. It has no
 * setters, so every value is filled from outside this class.
 */
package com.pellavo.model;

/**
 * 公告
 */
public class Leave {

	private String title;
	private String content;
	private String author;
	private String sendDT;
	private String updateDT;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAuthor() {
		return author;
	}

	public String getSendDT() {
		return sendDT;
	}

	public String getUpdateDT() {
		return updateDT;
	}
}
