/*
 * A plain holder with one getter and one setter per field and no checks. Every field starts as
 * null, so a field that the answer never set reads back as null.
 */
package com.valrorex.app.login.bean;

/**
 * A service answer: its code and message, the partner id of a login, and the error codes and
 * messages of a rejection.
 */
public class LoginBean {

	private String code = null;
	private String message = null;
	private String id = null;
	/**
	 * Each of these is one String, and the getter and setter names keep the field's underscore.
	 */
	private String error_codes = null;
	private String error_messages = null;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getError_codes() {
		return error_codes;
	}

	public void setError_codes(String error_codes) {
		this.error_codes = error_codes;
	}

	public String getError_messages() {
		return error_messages;
	}

	public void setError_messages(String error_messages) {
		this.error_messages = error_messages;
	}
}
