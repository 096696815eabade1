/*
 * Only GET (code 1) and POST (code 2) exist, since the constructor is private. equals compares the
 * codes, and toString returns the code as text, for example "2".
 */
package com.fendavan.es.common.http;

public class RequestMethod {
	public static final RequestMethod GET = new RequestMethod(1);
	public static final RequestMethod POST = new RequestMethod(2);
	private int method;
	private RequestMethod(int method) {
		this.method = method;
	}
	public int getMethod() {
		return method;
	}
	@Override
	public boolean equals(Object o) {
		if(o instanceof RequestMethod) {
			RequestMethod v = (RequestMethod) o;
			return v.getMethod() == method;
		}
		return false;
	}
	@Override
	public String toString() {
		return method + "";
	}
	
}
