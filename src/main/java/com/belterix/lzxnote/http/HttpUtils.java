/*
 * Sends HTTP requests through OkHttpUtils synchronously and reads the responses as UTF-8 text. GET
 * returns the body; POST sends form parameters plus optional files and returns either the body or
 * the status together with the body. The instance methods use a default header map of user agent
 * and authorization token, built on first use, and every failure in sending or reading surfaces as
 * a TaskException without a message. formatUrl is a static helper that appends query parameters to
 * a url.
 */
package com.belterix.lzxnote.http;

import android.content.Context;

import com.belterix.lzxnote.AppContext;
import com.belterix.lzxnote.http.request.PostRequestBuilder;
import com.belterix.lzxnote.utils.CollectionUtils;
import com.belterix.lzxnote.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class HttpUtils {
	public static final String UTF_8 = "UTF-8";
	public static final int CODE_200 = 200;
	public static final int CODE_201 = 201;
	public static final int CODE_204 = 204;
	public static final int CODE_401 = 401;
	public static final int CODE_403 = 403;
	public static final int CODE_404 = 404;
	public static final int CODE_422 = 422;
	public static final int NETTYPE_CMNET = 3;
	public static final int NETTYPE_CMWAP = 2;
	public static final int NETTYPE_NONE = -1;
	public static final int NETTYPE_WIFI = 1;
	private Context applicationContext;
	
	private Map<String, String> defaultHeader;
    
    /**
     * The map is built once per instance, so the token read on the first call is the one that
     * every later request of this instance sends.
     */
    public Map<String, String> getDefaultHeader() {
		if (defaultHeader==null) {
			defaultHeader = new HashMap<String, String>();
			defaultHeader.put("User-Agent", AppContext.getInstance().getUserAgent());
			defaultHeader.put("Authorization", AppContext.getInstance().getHost().getToken());
		}
		return defaultHeader;
	}




	/**
	 * Appends each entry as key=value& in the map's iteration order, then cuts the last character.
	 * For example, "a" with {k=1} becomes "a?k=1", and "a?x=1" with {k=1} becomes "a?x=1&k=1".
	 * Values are neither URL-encoded nor checked.
	 */
	public static String formatUrl(String url, Map<String, Object> params) {
        StringBuilder mUrl = new StringBuilder(url);
        if (mUrl.indexOf("?") < 0) {
            mUrl.append("?");
        } else if (!CollectionUtils.isEmpty(params)){
            mUrl.append("&");
        }
        if (!CollectionUtils.isEmpty(params)) {
            for (String key:params.keySet()) {
                mUrl.append(key).append("=").append(String.valueOf(params.get(key))).append("&");
            }
        }
        // Drops the trailing "&", or the lone "?" added when params is empty ("a" stays "a"). A url
        // that already has a "?" and gets no params has nothing added and is returned as it is.
        if (mUrl.length() > url.length()) {
            url = mUrl.toString();
            url = url.substring(0,url.length()-1);
        }
        return url;
    }
	
	public String httpGetForString(String url)throws TaskException{
		return httpGetForString(url, getDefaultHeader());
	}
	
	
    public String httpGetForString(String url, Map<String, String> headers)throws TaskException {      
    	Response response = null; 
        try {
			// Any IOException while executing is rethrown as a TaskException without a message.
			response = OkHttpUtils.get(headers).url(url).build().synExecute();
		} catch (IOException e1) {
			throw new TaskException();
		}
        String text = null;
        // A null response yields null rather than an exception, and the finally block closes the
        // response even when reading fails.
        if (response != null) {
            try {
                text = response.body().source().readUtf8();
            } catch (Exception e) {
            	throw new TaskException();
            } finally {
                response.close();
            }
        }
        return text;
    }
    public String httpPostForString(String url, Map<String, Object> params) throws TaskException {        
        return httpPostForString(url, params, null);
    }
    public String httpPostForString(String url, Map<String, Object> params,Map<String, File> files)throws TaskException {         
        return httpPostForString(url,params,files,getDefaultHeader(),null);
    }
    /**
     * Each param is sent through its toString, so every value must be non-null. Each file becomes
     * a FileBean keyed by its map key.
     */
    public String httpPostForString(String url, Map<String, Object> params, Map<String, File> files, Map<String, String> headers,WebCallback<Object> callback) throws TaskException{        
    	
        PostRequestBuilder<Object> builder = OkHttpUtils.post(headers).url(url)
                .callback(callback);
        if (params != null) {
            for (String name : params.keySet()) {
                builder.addParams(name, params.get(name).toString());
            }
        }
        if (files != null) {
        	FileBean fb;
            for (String key : files.keySet()) {
            	fb = new FileBean();
            	fb.key = key;
            	fb.file = files.get(key);
            	String fileName = files.get(key).getName();
            	if(!StringUtils.isEmpty(fileName)){
            		try {
            			// Names are URL-encoded in UTF-8, so "my note.txt" is sent as
            			// "my+note.txt"; if encoding fails, the raw name is kept.
            			fileName = URLEncoder.encode(fileName, UTF_8);
            		} catch (UnsupportedEncodingException e) {
            			
            		}
            	}
            	fb.fileName = fileName;
                builder.addFile(fb);
            }
        }
        Response response = null; 
        try {
        	response = builder.build().synExecute();
        	String text = null; 
            if (response != null) {
                text = response.body().source().readUtf8();
            }
            return text;
		} catch (Exception e) {
			// Any exception, including a failure to read the body, becomes a message-less
			// TaskException, and the finally block still closes the response.
			throw new TaskException();
		} finally {
			if (response != null) {
				response.close();
			}
		}    	
    }
    
    /**
     * Builds the request the same way as httpPostForString, but returns the HTTP status code
     * together with the body text; a null response gives null.
     */
    public HttpRequestResult httpPostForCode(String url, Map<String, Object> params, Map<String, File> files, Map<String, String> headers,WebCallback<Object> callback) throws TaskException{        
    	
        PostRequestBuilder<Object> builder = OkHttpUtils.post(headers).url(url)
                .callback(callback);
        if (params != null) {
            for (String name : params.keySet()) {
                builder.addParams(name, params.get(name).toString());
            }
        }
        if (files != null) {
        	FileBean fb;
            for (String key : files.keySet()) {
            	fb = new FileBean();
            	fb.key = key;
            	fb.file = files.get(key);
            	String fileName = files.get(key).getName();
            	if(!StringUtils.isEmpty(fileName)){
            		try {
            			fileName = URLEncoder.encode(fileName, UTF_8);
            		} catch (UnsupportedEncodingException e) {
            			
            		}
            	}
            	fb.fileName = fileName;
                builder.addFile(fb);
            }
        }
        Response response = null; 
        try {
        	response = builder.build().synExecute();
        	HttpRequestResult result = new HttpRequestResult();
            if (response != null) {
            	result.status = response.code();
                result.jsonResult = response.body().source().readUtf8();
            } else {
            	result = null;
            }
            return result;
		} catch (Exception e) {
			throw new TaskException();
		} finally {
			if (response != null) {
				response.close();
			}
		}    	
    }

}
