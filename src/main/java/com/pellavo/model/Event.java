/*
 * Write-only holder for one report before upload. Callers fill uid, accountId, content, images and
 * videos through the setters. The class has no getters and no logic of its own.
 */
package com.pellavo.model;

/**
 * 治安热点问题反映 to upload, sent as the "json" part; images and videos as in Alert.
 */
public class Event {

	private String uid;
	private String accountId;
	private String content;
	private String images;
	private String videos;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setVideos(String videos) {
		this.videos = videos;
	}
}
