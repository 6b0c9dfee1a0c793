/*
 * Sends an HTTP GET to the given URL with three fixed header values and returns the response body
 * as a string. It returns null when the response has no body or when any step throws; the
 * exception is only printed.
 */
package com.welvivel.fox.common;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FoxAPIHandler {
	
	public String executeCommand(String url){
		String result = null;
		try {
			String mkey =  "Xge2zx4C7Lz3LeOznBm3IRNGnShDIqzeSiFArRX6LpY=";
			String uname = "LFnZqW/SrCk7TW2XpP2jZWXe+je0u7SIqFYTdLC+KvM=";
			String pwd = "vJJt9DkrNPa0W5xBXuHaSFEc5a83EukQ7DUTnfYsMUI=";
			
			HttpGet request = new HttpGet(url);
	        request.addHeader("MixKey", mkey);
	        request.addHeader("UserName", uname);
	        request.addHeader("Password", pwd);
	      
	        
	        HttpResponse response;
	        
			DefaultHttpClient httpClient=new DefaultHttpClient();
			response = httpClient.execute(request);
			HttpEntity resEntityGet = response.getEntity(); 
			if (resEntityGet != null) {
				// EntityUtils.toString reads the whole body, decoding it with the charset from the
				// response's content type, or ISO-8859-1 if none is given.
				result = EntityUtils.toString(resEntityGet);
			}
		}
		catch (Exception e) {
			System.out.println(e);
		}
		return result;
	}
	

}
