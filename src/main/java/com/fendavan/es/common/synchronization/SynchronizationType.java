/*
 * A fixed set of three synchronization kinds, each wrapping an int code (1, 2 or 3). The private
 * constructor allows only these constants. equals compares the codes, and toString prints the bare
 * code, so COMPLETE_SYNC prints "1".
 */
package com.fendavan.es.common.synchronization;

public class SynchronizationType {
	public static final SynchronizationType COMPLETE_SYNC = new SynchronizationType(1);
	public static final SynchronizationType PARTIAL_SYNC = new SynchronizationType(2);
	public static final SynchronizationType DELETE = new SynchronizationType(3);
	
	private int type;
	
	private SynchronizationType(int type){
		this.type=type;
	}

	public int getSynchronizationType() {
		return type;
	}
	@Override
	public boolean equals(Object object) {
		boolean result=false;
		if ( object instanceof SynchronizationType){
			SynchronizationType syn =(SynchronizationType) object;
			if (syn.getSynchronizationType()==this.type)
				result=true;
		}
		
		return result;
	};
	
	@Override
	public String toString() {
		return ""+type;
	}
}
