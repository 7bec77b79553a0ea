/*
 * Checked exception for HTTP failures. Its toString gives only the message, or the plain class
 * name when the message is null.
 */
package com.belterix.lzxnote.http;

import android.content.Context;

public class HttpException extends Exception {
	private static final long serialVersionUID = -6803085150521979852L;

	public HttpException() {
		super();
	}

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}

	public HttpException(int detailMessageId, Context context) {
		// Looks up the message as a string resource of the given context.
		this(context.getString(detailMessageId));
	}

	public String toString() {
		String msg = getLocalizedMessage();
		return (msg != null) ? msg : "HttpException";
	}

}
