/*
 * Holds the result of one HTTP request. The values are fixed at construction because the class has
 * no setters. Only the body can be read back, and toString prints the status code, the type and
 * the body.
 */
package com.zennonix.shandsz.app.ui.web;

/**
 * One HTTP reply: status code, decoded body and Content-Type.
 */
public class Response {

	private int code;
	private String content;
	private String contentType;

	public Response(int code, String content, String contentType) {
		this.code = code;
		this.content = content;
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		// The status code and type appear on the first line, and the body follows after a newline.
		return code + " " + contentType + "\n" + content;
	}
}
