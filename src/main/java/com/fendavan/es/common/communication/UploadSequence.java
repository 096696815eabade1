/*
 * Keeps top-level upload elements in insertion order and numbers each by its position as it is
 * added. It flattens the elements and their children depth-first for iteration and for checking
 * whether anything needs uploading.
 */
package com.fendavan.es.common.communication;

import java.util.Enumeration;
import java.util.Vector;

public class UploadSequence {
	
	private Vector<UploadElement> elements;
	
	public UploadSequence() {
		super();
		elements = new Vector<UploadElement>();
	}
	
	public UploadSequence addElement(UploadElement ue) {
		elements.add(ue);
		// Ids start at 1, so the first element gets 1 and the second gets 2. Children attached
		// with addChild get no id here.
		ue.setId(elements.size());
		return this;
	}
	
	public Enumeration<UploadElement> getSequence() {
		Vector<UploadElement> all = new Vector<UploadElement>();
		// The order is pre-order: A with children A1 and A2, followed by B, yields A, A1, A2, B.
		this.fillAll(all, elements);
		return all.elements();
	}

	@SuppressWarnings("unchecked")
	private void fillAll(Vector<UploadElement> all, Vector<UploadElement> elements) {
		Enumeration e = elements.elements();
		while (e.hasMoreElements()) {
			UploadElement ue = (UploadElement)e.nextElement();
			all.add(ue);
			if (ue.hasChildren()) {
				this.fillAll(all, ue.getChildren());
			}
		}
	}
	@SuppressWarnings("unchecked")
	public boolean hasContentToUpload() {
		// This walks the flattened sequence, so a child with rows counts even when its parent has
		// none. It stops at the first hit.
		Enumeration<UploadElement> e = this.getSequence();
		boolean result = false;
		while ((! result) && e.hasMoreElements()) {
			UploadElement ue = e.nextElement();
			if (ue.hasContentToUpload()) {
				result = true;
			}
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public UploadElement getElementById(int id) { 
		UploadElement result = null;
		Enumeration e = this.elements.elements();
		boolean found = false;
		while ((!found) && e.hasMoreElements()) {
			UploadElement current = (UploadElement)e.nextElement();
			if (current.compareId(id)) {
				result = current;
				found = true;
			}
		}
		return result;
	}

}
