/*
 * Keeps opinions and button groups parsed from JSON in a synchronized list that holds at most one
 * item of each kind. Each add replaces any queued item of the same kind and starts a thread that
 * removes the new item once its visualization time has passed; clean can remove it sooner. Callers
 * poll hasPendingContent and getPendingContent to read the oldest item.
 */
package com.fendavan.es.streaming.application;

import android.content.Context;
import android.util.Log;

import com.fendavan.es.streaming.app.BaseStreamingApplication;
import com.fendavan.es.streaming.model.ITimedObject;
import com.fendavan.es.streaming.model.Opinion;
import com.fendavan.es.streaming.model.VideoButtonGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class QueueManager {

	private Queue queuedObject;
	private BaseStreamingApplication app;

	public QueueManager(BaseStreamingApplication streamingApplication) {
		this.app = streamingApplication;
		queuedObject = new Queue();
	}

	public boolean hasPendingContent(){
		return queuedObject.hasPendingContent();
	}

	public ITimedObject getPendingContent(){
		return queuedObject.getPendingContent();
	}

	public void clean(ITimedObject o){
		queuedObject.remove(o);
	}

	public void addOpinion(Context context, String JSONOpinion) {
		Log.i("Streaming", "QueueManager, manageOpinion "+ JSONOpinion);
		Opinion op = new Opinion(JSONOpinion);
		queuedObject.add(op);
	}

	public void addButtonGroup(Context context, String JSONBtn) {
		Log.i("Streaming", "QueueManager, manageButton "+ JSONBtn);
		VideoButtonGroup btn =  new VideoButtonGroup(JSONBtn);
		queuedObject.add(btn);
	}



	class Queue {

		public ArrayList<ITimedObject> q ;

		public Queue(){
			Log.i("Streaming", "Queue, creation ");
			q = new ArrayList<ITimedObject>();
		}

		public synchronized void add(ITimedObject o){

			// Only one pending object of each kind is kept
			Iterator<ITimedObject> oIt = q.iterator();
			// The iterator is abandoned right after q.remove, so next is never called on the
			// modified list and at most one item is removed.
			while(oIt.hasNext()){
				ITimedObject queued = oIt.next();
				if(o instanceof VideoButtonGroup && queued instanceof VideoButtonGroup){
					q.remove(queued);
					break;
				}else
					if(o instanceof Opinion && queued instanceof Opinion){
						q.remove(queued);
						break;
					}
			}
			Log.i("Streaming", "Queue, add "+ o);
			q.add(o);

			// A replaced item's Scheduler keeps running; its later remove of an item no longer in
			// the list changes nothing.
			new Scheduler(o).start();
		}

		protected synchronized void remove(ITimedObject o){
			Log.i("Streaming", "Queue, remove "+ o);
			q.remove(o);
		}

		class Scheduler extends Thread {

			private ITimedObject o;

			public Scheduler(ITimedObject o){
				this.o = o;
			}
			@Override
			public void run() {
				try {
					// Sleeps for getVisualizationTime milliseconds without holding any lock, then
					// removes the item under the Queue lock.
					sleep(o.getVisualizationTime());
					Log.i("Streaming", "Scheduler pass removing " + o);
					remove(o);
				} catch (InterruptedException e) {

				}
			}
		}

		public synchronized boolean hasPendingContent() {
			if(q!=null && q.size()>0)
				return true;
			else
				return false;
		}

		public synchronized ITimedObject  getPendingContent(){
			ITimedObject item = null;
			try{
				// Index 0 is the oldest remaining item, since add appends to the end.
				item = q.get(0);
			}catch (Exception e) {
				// an empty queue yields null
			}
			return item;
		}

	}


}
