/*
 * Holds a parsed table as a header row plus data lines of strings; readers take the first line
 * separately and iterate over the rest.
 */
package com.fendavan.es.common.parser;

import java.util.Enumeration;
import java.util.Vector;

public class DataContainer {
	boolean isSized;
	Vector<String> header;
	Vector<Vector<String>> lines;
	public DataContainer() {
		this.isSized = false;
		this.header = new Vector<String>();
		this.lines = new Vector<Vector<String>>();
	}
	public void addHeader(String h) {
		this.header.add(h);
	}
	public Object[] getHeader() {
		return this.header.toArray();
	}
	public String getHeaderAsString() {
		return this.header.toString();
	}
	/**
	 * The empty line is added before the caller fills it, so values added to the returned Vector
	 * become part of this container.
	 */
	public Vector<String> provideNewLine() {
		final Vector<String> line = new Vector<String>();
		this.lines.add(line);
		return line;
	}
	public Object[] getFirstLine() {
		return lines.size() > 0 ? lines.get(0).toArray() : new Object[0];
	}
	public IOtherLineIterator getOtherLineIterator() {
		return new LineIterator();
	}
	class LineIterator implements IOtherLineIterator {
		Enumeration<Vector<String>> i;
		/**
		 * Skips the first line on creation, so iteration covers the second line onward;
		 * getOtherLineIterator makes a fresh iterator on each call.
		 */
		LineIterator() {
			this.i = lines.elements();
			if(this.hasNext())
				i.nextElement();
		}
		
		@Override
		public boolean hasNext() {
			return i.hasMoreElements();
		}

		@Override
		public Object[] next() {
			return i.nextElement().toArray();
		}
		
	}
}
