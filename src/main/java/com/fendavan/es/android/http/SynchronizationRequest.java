package com.fendavan.es.android.http;

import com.fendavan.es.common.http.NameValue;
import com.fendavan.es.common.synchronization.ISynchronizationStream;
import com.fendavan.es.common.synchronization.SynchronizationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts a synchronization request and hands the response body to a
 * synchronization stream.
 */
public class SynchronizationRequest extends BaseHttpRequest {

	/**
	 * Receives the response body; it is the only consumer of the returned data.
	 */
	private ISynchronizationStream syncStream;

	/**
	 * Constructor of the main class accepting the required parameters
	 * 
	 * @param url
	 *            the URL of the synchronization service
	 * @param syncStream
	 *            the stream that loads the data incoming from the service
	 */
	public SynchronizationRequest(String url, ISynchronizationStream syncStream) {

		super(url);

		this.syncStream = syncStream;

	}

	/**
	 * This method will execute and call the synchronization service. If the
	 * parameters cannot be encoded it throws a SynchronizationException;
	 * communication errors are only printed.
	 * 
	 * @throws SynchronizationException
	 *             when the request parameters cannot be encoded
	 */
	public void execute() throws SynchronizationException {

		// Always POST, so parameters travel in the body, never in the URL.
		HttpPost request = new HttpPost(this.getUrl());

		this.addHeader(request);

		try {

			this.addParam(request);

		} catch (UnsupportedEncodingException uee) {

			throw new SynchronizationException("Unable to encode the request", uee);

		}

		// Communication errors end inside this call. If no response arrived, the response code
		// stays 0.
		this.callSynchronizationRequest(request, syncStream);

	}

	/**
	 * This is the method for executing and posting the request. Protocol and
	 * I/O errors shut down the client and are printed.
	 */
	private void callSynchronizationRequest(HttpUriRequest request, ISynchronizationStream syncStream) throws SynchronizationException {

		// A new client is created for every request.
		HttpClient webClient = new DefaultHttpClient();

		try {

			HttpResponse responseFromWeb = webClient.execute(request);

			// Status and reason are recorded before the body, and any body is loaded whatever the
			// status code.
			this.setResponseCode(responseFromWeb.getStatusLine().getStatusCode());

			this.setMessage(responseFromWeb.getStatusLine().getReasonPhrase());

			// Get hold of the response entity
			HttpEntity entity = responseFromWeb.getEntity();

			// If the response does not enclose an entity, there is nothing to load
			if (entity != null) {

				InputStream instream = entity.getContent();

				// The stream is closed only after loadData returns, so loadData must read
				// everything it needs before then.
				syncStream.loadData(instream);

				instream.close();

			}

		} catch (ClientProtocolException e) {

			// When HttpClient instance is no longer needed,
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			webClient.getConnectionManager().shutdown();

			e.printStackTrace();

		} catch (IOException e) {

			// When HttpClient instance is no longer needed,
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			webClient.getConnectionManager().shutdown();

			e.printStackTrace();

		}

	}

	/**
	 * Adds all user headers to the request.
	 * 
	 * @param getRequest
	 *            the HttpRequestBase that receives the headers
	 */
	private void addHeader(HttpRequestBase getRequest) {
		// Headers are sent in insertion order, and duplicates are kept.
		for (int i = 0; i < this.getHeaders().size(); i++) {
			NameValue npv = getHeaders().get(i);
			getRequest.addHeader(npv.getName(), npv.getValue());
		}

	}

	/**
	 * Adds all user parameters as a form-encoded body of the HttpPost request
	 * 
	 * @param request
	 *            the HttpPost that receives the parameters
	 * @throws UnsupportedEncodingException
	 */
	protected void addParam(HttpPost request) throws UnsupportedEncodingException {

		// With no parameters, the POST has no body.
		if (!this.getParams().isEmpty()) {

			// Sent as application/x-www-form-urlencoded with UTF-8 values.
			UrlEncodedFormEntity myEntity = new UrlEncodedFormEntity(convertParams(this.getParams()), "UTF-8");

			request.setEntity(myEntity);

		}

	}

	/**
	 * Converts the NameValue parameters into NameValuePair objects.
	 * 
	 * @return the converted parameter list
	 */
	private ArrayList<NameValuePair> convertParams(ArrayList nameValues) {

		ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();

		Iterator iterator = nameValues.iterator();

		while (iterator.hasNext()) {

			// Every element must be a NameValue, otherwise the cast throws ClassCastException.
			NameValue np = (NameValue) iterator.next();

			result.add(new BasicNameValuePair(np.getName(), np.getValue()));

		}

		return result;

	}

}
