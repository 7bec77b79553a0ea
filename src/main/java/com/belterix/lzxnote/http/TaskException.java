/*
 * Exception carried from background work to task listeners with a user-facing message. When it is
 * built with a cause, amicableMessage replaces the text with a fixed message chosen by the cause's
 * type, and getMessage prefers that text over the standard one.
 */
package com.belterix.lzxnote.http;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class TaskException extends Exception{

	private String message = "";

	public TaskException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
		message=amicableMessage(cause, detailMessage);
	}
	
	public TaskException() {
		super();
	}
	
	public TaskException(String detailMessage) {
		super(detailMessage);
		this.message=detailMessage;
	}
	public TaskException(Throwable cause) {
		super(cause);
		message=amicableMessage(cause,cause.getMessage());
	}
	
	private String amicableMessage(Throwable throwable,String message){
		// The timeout, unknown-host and connect checks come before IOException because those types
		// extend it; a null cause, or a Throwable that is not an Exception, keeps the given
		// message.
		if (throwable instanceof SocketTimeoutException) {
			message="连接服务器超时！";
		}else if (throwable instanceof UnknownHostException) {
			message="连接服务器失败，请检查网络连接状态以及服务器地址配置！";
		}else if (throwable instanceof ConnectException) {
			message="当前网络不可用，请检查网络连接状态！";
		}else if (throwable instanceof JsonSyntaxException) {
			message="服务器返回数据异常！";
		}else if (throwable instanceof IOException) {
			message="网络处理异常:"+throwable.getMessage();
		}else if (throwable instanceof Exception) {
			message="未知错误:"+throwable.getMessage();
		}
		return message;
	}
	
	@Override
	public String getMessage() {
		// An empty message, as left by the no-argument constructor, falls back to Throwable's
		// message, which is then null.
		return message==null||"".equals(message)?super.getMessage():message;
	}
}
