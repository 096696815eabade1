package com.fendavan.es.android.http;

import com.fendavan.es.common.http.NameValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * This request helper-object takes as construction data the URL to send the
 * http request to, and holds the supplied parameters and headers together with
 * the response data. Subclasses implement the actual sending of the request.
 */
public class BaseHttpRequest {

	protected static final String END_OF_LINE = "\n";

	private int responseCode;
	private String message;
	private String url;
	private ArrayList<NameValue> params;
	private ArrayList<NameValue> headers;

	private String response;

	/**
	 * Constructor of the Object, it sets the main URL of the request, this URL
	 * should have the appropriate URLEncoding before passing it as parameter.
	 * 
	 * @param url
	 *            the URL object
	 */
	public BaseHttpRequest(String url) {

		// Used verbatim; GET parameters from getParamForHttpGet are appended to it as-is.
		this.url = url;
		this.params = new ArrayList<NameValue>();
		this.headers = new ArrayList<NameValue>();

	}

	/**
	 * Method for getting the response.
	 * 
	 * @return
	 */
	public String getResponse() {
		return this.response;
	}

	/**
	 * Return the message coming from the service.
	 * 
	 * @return
	 */
	public String getErrorMessage() {
		return this.message;
	}

	/**
	 * Get the Response Code returned at service request.
	 * 
	 * @return
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Setting the response code.
	 * 
	 * @param responseCode
	 */
	protected void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * Sets the message incoming from the service.
	 * 
	 * @param message
	 */
	protected void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Sets the response.
	 * 
	 * @param response
	 */
	protected void setResponse(String response) {
		this.response = response;
	}

	/**
	 * Returns the url supplied in the constructor.
	 * 
	 * @return
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Add a param to be sent with the request. set of Name-Value parameters.
	 * 
	 * @param name
	 *            parameter name of the request-parameter.
	 * @param value
	 *            the value of the mentioned parameter.
	 */
	public void addParam(String name, String value) {

		this.params.add(new NameValue(name, value));

	}

	/**
	 * Clears the collection of parameters
	 */
	public void clearParam() {

		// Swaps in a new list, so a list obtained earlier from getParams keeps its entries.
		this.params = new ArrayList<NameValue>();

	}

	/**
	 * Adds a new Header with corresponding name value.
	 * 
	 * @param name
	 *            name of the header.
	 * @param value
	 *            the value for the corresponding header.
	 */
	public void addHeader(String name, String value) {

		// Appends, so the same name added twice is sent twice.
		this.headers.add(new NameValue(name, value));

	}

	/**
	 * Clean all headers for a clean request.
	 */
	public void clearHeader() {

		this.headers = new ArrayList<NameValue>();

	}

	/**
	 * Returns the Params to be sent using the HttpGet method, builds the
	 * Http-GET param-value string.
	 * 
	 * @return appended string with the parameter values
	 * @throws UnsupportedEncodingException
	 */
	protected String getParamForHttpGet() throws UnsupportedEncodingException {

		// No parameters yield "", so the result can always be appended to the URL.
		String combinedParams = "";

		if (!params.isEmpty()) {

			combinedParams += "?";

			for (int i = 0; i < params.size(); i++) {
				NameValue npv = params.get(i);

				// Only values are encoded, and spaces become '+'. For example, a=1 and b="x y"
				// give "?a=1&b=x+y".
				String paramString = npv.getName() + "=" + URLEncoder.encode(npv.getValue(), "UTF-8");
				// Length above 1 means a pair already follows the "?", so a separator is needed.
				if (combinedParams.length() > 1) {

					combinedParams += "&" + paramString;

				} else {

					combinedParams += paramString;

				}
			}
		}

		return combinedParams;
	}

	/**
	 * Getter for params.
	 * 
	 * @return the parameter-value list.
	 */
	protected ArrayList<NameValue> getParams() {
		// Returns the live list, not a copy.
		return params;
	}

	/**
	 * @return the headers
	 */
	protected ArrayList<NameValue> getHeaders() {
		return headers;
	}

}
