/*
 * Holds one alert for upload. It has only setters, and every value is a string, the coordinates
 * included.
 */
package com.pellavo.model;

/**
 * 报警 to upload, sent as the "json" part. images and videos are comma-separated file names, each
 * written twice (image and its preview).
 */
public class Alert {

	/**
	 * There are no getters, so outside code reaches these values only through the fields
	 * themselves.
	 */
	private String uid;
	private String accountId;
	private String phoneNumber;
	private String address;
	/**
	 * Longitude and latitude are kept as text, the same form in which DemoApplication stores them.
	 */
	private String longitude;
	private String latitude;
	private String content;
	private String images;
	private String videos;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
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
