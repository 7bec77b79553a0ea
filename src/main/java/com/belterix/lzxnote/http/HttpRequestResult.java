/*
 * Pairs an HTTP status code with the response body text.
 */
package com.belterix.lzxnote.http;

public class HttpRequestResult {
	public String jsonResult;
	public int status;
}
