/*
 * Read-only record of one listed report. No constructor or setter assigns the fields, so they stay
 * null unless they are filled from outside this class, and the getters return them unchanged.
 */
package com.pellavo.model;

/**
 * 治安热点问题反映, as the event list returns it.
 */
public class Event_Model {

	private String content;
	private String updateDT;
	private String imageUrlStr;
	private String videoUrlStr;

	public String getContent() {
		return content;
	}

	public String getUpdateDT() {
		return updateDT;
	}

	public String getImageUrlStr() {
		return imageUrlStr;
	}

	public String getVideoUrlStr() {
		return videoUrlStr;
	}
}
