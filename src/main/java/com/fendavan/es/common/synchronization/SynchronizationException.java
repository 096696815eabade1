/*
 * Checked exception used for synchronization failures, optionally carrying a batch, a parser
 * response or an arbitrary target as context. The wrapped throwable is kept in its own field and
 * read through getFrom. It is not passed to the superclass, so getCause does not return it.
 */
package com.fendavan.es.common.synchronization;

import com.fendavan.es.common.parser.IParserResponse;

public class SynchronizationException extends Exception {
	private static final long serialVersionUID = -7601553422870665725L;
	private Throwable throwable;
	private IParserResponse parserResponse;
	private IDataBatch batch;
	private Object target;

	public SynchronizationException() {
		super();
	}

	public SynchronizationException(String message) {
		super(message);
	}

	public SynchronizationException(Throwable from) {
		super();
		throwable = from;
	}

	public SynchronizationException(String message, Throwable from) {
		super(message);
		throwable = from;
	}

	/**
	 * Each three-argument constructor fills exactly one context field, and the compile-time type
	 * of the third argument decides which, so a String argument lands in target.
	 */
	public SynchronizationException(String message, Throwable from,
			Object target) {
		super(message);
		this.target = target;
		this.throwable = from;
	}

	public SynchronizationException(String message, Throwable from,
			IDataBatch batch) {
		super(message);
		this.batch = batch;
		this.throwable = from;
	}

	public SynchronizationException(String message, Throwable from,
			IParserResponse parserResponse) {
		super(message);
		this.parserResponse = parserResponse;
		this.throwable = from;
	}

	public Object getTarget() {
		return this.target;
	}

	public IDataBatch getDataBatch() {
		return this.batch;
	}

	public IParserResponse getParserResponse() {
		return this.parserResponse;
	}

	public Throwable getFrom() {
		return this.throwable;
	}
}
