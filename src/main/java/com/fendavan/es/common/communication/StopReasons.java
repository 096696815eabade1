/*
 * A fixed set of three stop outcomes, held as shared constants and compared by their integer
 * codes. The private constructor keeps any other code from being created.
 */
package com.fendavan.es.common.communication;

public class StopReasons {

	public static final StopReasons SUCCESS = new StopReasons(1);
	public static final StopReasons EXCEPTION = new StopReasons(2);
	public static final StopReasons CANCEL = new StopReasons(3);


	private int reason;

	private StopReasons(int reason) {
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}

	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof StopReasons) {
			StopReasons other = (StopReasons)o;
			if (other.getReason() == this.getReason()) {
				result = true;
			}
		}
		return result;
	}

	public String toString() {
		// Prints only the code, so CANCEL gives "3".
		return this.reason + "";
	}

}
