/*
 * Read-only alert record: the report's text fields, its handling result bjresult and its media
 * references, all kept as raw strings behind getters, with no setters.
 */
package com.pellavo.model;

/**
 * 报警记录, as the alert list returns it. imageUrlStr and videoUrlStr are "[/upload/..,/upload/..]".
 */
public class Police {

	private String uid;
	private String phoneNumber;
	private String content;
	private String address;
	private String updateDT;
	private String bjresult;
	/**
	 * Callers split this themselves: removing the brackets from "[/upload/a.png,/upload/b.png]"
	 * and splitting on commas gives two paths.
	 */
	private String imageUrlStr;
	private String videoUrlStr;
	private String voiceURL;

	public String getUid() {
		return uid;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getContent() {
		return content;
	}

	public String getAddress() {
		return address;
	}

	public String getUpdateDT() {
		return updateDT;
	}

	public String getBjresult() {
		return bjresult;
	}

	public String getImageUrlStr() {
		return imageUrlStr;
	}

	public String getVideoUrlStr() {
		return videoUrlStr;
	}

	public String getVoiceURL() {
		return voiceURL;
	}
}
