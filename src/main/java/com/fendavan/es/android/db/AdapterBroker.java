/*
 * Keeps one shared registry of adapters keyed by their runtime class, looked up through a model's
 * or object's own adapter. The constructor stores itself as the instance, so getInstance creates
 * it on first call.
 */
package com.fendavan.es.android.db;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class AdapterBroker {

	private static AdapterBroker		instance		= null;
	private Hashtable<Class<?>, BaseAdapter>	adapters		= null;

	private AdapterBroker() {
		instance = this;
		adapters = new Hashtable<Class<?>, BaseAdapter>();
	}

	public static AdapterBroker getInstance() {
		return (instance != null) ? instance : new AdapterBroker();
	}

	/**
	 * Registers the adapter under its class, unless an adapter of that class
	 * is already registered.
	 */
	public void addAdapter(BaseAdapter adapter) {
		if (!adapters.containsKey(adapter.getClass())) {
			adapters.put(adapter.getClass(), adapter);
		}
	}

	public BaseAdapter getAdapter(BaseModel model) {
		BaseAdapter result = null;
		// Any exception, such as a null model or a null adapter, yields null instead of
		// propagating.
		try {
			result = adapters.get(model.getAdapter().getClass());
		} catch (Exception e) { // null expected
		}
		return result;
	}

	public NoModelAdapter getAdapter(NoModelObject d) {
		NoModelAdapter result = null;
		try {
			// A registered adapter that is not a NoModelAdapter makes the cast fail, which is
			// caught and yields null.
			result = (NoModelAdapter) adapters.get(d.getAdapter().getClass());
		} catch (Exception e) { // null expected
		}
		return result;
	}

	public List<BaseAdapter> getClonedList() {
		// Copies into a new list, so changing the list leaves the registry untouched; the adapter
		// objects themselves are shared.
		ArrayList<BaseAdapter> result = new ArrayList<BaseAdapter>();
		Iterator<BaseAdapter> it = adapters.values().iterator();
		while (it.hasNext()) {
			result.add(it.next());
		}
		return result;
	}

	public Iterator<BaseAdapter> getAll() {
		return adapters.values().iterator();
	}
}
