/*
 * Callback contract for OkHttp requests: parse the raw Response, then receive success, failure or
 * progress. SimpleCallback is a default that parses the body as JSON into a given class with Gson,
 * shows failures as a short warning toast and answers true to every progress call.
 */
package com.belterix.lzxnote.http;

import android.widget.Toast;
import com.google.gson.Gson;
import com.belterix.lzxnote.utils.FoxToast;

import okhttp3.Response;

public interface WebCallback<T>
{

    T parseNetworkResponse(Response response) throws Exception;

    void onSuccess(T response);

    void onFailure(Exception e);

    boolean onProgress(long total, long current);

    class SimpleCallback <T> implements WebCallback<T>{

    	Class<T> tClass;
    	
    	public SimpleCallback() {
			super();
		}

    	public SimpleCallback(Class<T> tClass) {
			super();
			this.tClass = tClass;
		}

		@Override
        public void onSuccess(T response){
        }

        @Override
        public void onFailure(Exception e){
        	FoxToast.showWarning(e.getMessage(), Toast.LENGTH_SHORT);
        }

		@Override
		public T parseNetworkResponse(Response response) throws Exception {
			T result = null;
			// Without a class, the body is left unread and null is returned.
			if (tClass != null) {
				String json = response.body().source().readUtf8();
				result = new Gson().fromJson(json, tClass);
			}
			return result;
		}

		@Override
		public boolean onProgress(long total, long current) {
			return true;
		}
    	
    }



}
