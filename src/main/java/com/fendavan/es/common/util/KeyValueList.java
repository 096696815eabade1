/*
 * Holds KeyValue entries in a Hashtable indexed by each entry's own key, so adding an entry whose
 * key is already present replaces the old entry. add and both remove methods return true only when
 * an entry for that key already existed.
 */
package com.fendavan.es.common.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class KeyValueList {

	private Hashtable<String, KeyValue> content;
	
	public KeyValueList(){
		content = new Hashtable<String, KeyValue>();
	}
	
	public boolean add(KeyValue val){
		return content.put(val.getKey(), val) != null;
	}
	
	public boolean remove(KeyValue val){
		return content.remove(val.getKey()) != null;
	}
	
	public boolean remove(String key){
		return content.remove(key) != null;
	}
	
	/**
	 * The enumeration follows the Hashtable's internal order, not the order in which entries were
	 * added.
	 */
	public Enumeration<KeyValue> getContent() {
		return content.elements();
	}
	public boolean containts(String key){
		return content.containsKey(key);
	}
	
	public KeyValue get(String key){
		return content.get(key);
	}
	
	public boolean isEmpty(){
		return content.isEmpty();
	}
	public int size(){
		return content.size();
	}
}
