/*
 * BaseTask calls showProgress before running and close when it finishes or fails.
 */
package com.belterix.lzxnote.http;

public interface FeedListener{
	void close();
	void showProgress();
}
