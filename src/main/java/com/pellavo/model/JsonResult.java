/*
 * Generic envelope with getters only. T is the payload type the caller picks, and any member the
 * answer lacks stays null.
 */
package com.pellavo.model;

/**
 * Every answer of the server: status "0" on success, message, and the payload in data.
 */
public class JsonResult<T> {

	private String status;
	private String message;
	private T data;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
