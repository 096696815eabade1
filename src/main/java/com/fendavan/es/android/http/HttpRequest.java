/*
 * Builds one Apache HttpClient request from the URL, parameters and headers kept by
 * BaseHttpRequest, sends it and writes the status code, reason phrase and body back into that base
 * state, where callers read them after execute returns.
 */
package com.fendavan.es.android.http;

import com.fendavan.es.common.http.NameValue;
import com.fendavan.es.common.http.RequestMethod;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends the request by GET or POST and records the status code, the reason and the body of the
 * answer, whatever the status code.
 */
public class HttpRequest extends BaseHttpRequest {

	public HttpRequest(String url) {
		super(url);
	}

	/**
	 * Sends the request; throws when the server can't be reached.
	 */
	public void execute(RequestMethod method) throws Exception {
		HttpRequestBase request;

		// POST sends the parameters as a UTF-8 form body; any other method takes the GET branch,
		// where getParamForHttpGet appends them to the URL.
		if (RequestMethod.POST.equals(method)) {
			HttpPost post = new HttpPost(getUrl());
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (NameValue nv : getParams()) {
				pairs.add(new BasicNameValuePair(nv.getName(), nv.getValue()));
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			request = post;
		} else {
			request = new HttpGet(getUrl() + getParamForHttpGet());
		}

		// Headers are added after the branch, so GET and POST both carry them.
		for (NameValue nv : getHeaders()) {
			request.addHeader(nv.getName(), nv.getValue());
		}

		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			setResponseCode(response.getStatusLine().getStatusCode());
			setMessage(response.getStatusLine().getReasonPhrase());
			HttpEntity entity = response.getEntity();
			// A response without an entity leaves the stored body as it was.
			if (entity != null) {
				setResponse(EntityUtils.toString(entity, "UTF-8"));
			}
		} finally {
			// The connection manager is shut down even when execute throws, so each call opens and
			// frees its own client.
			client.getConnectionManager().shutdown();
		}
	}
}
