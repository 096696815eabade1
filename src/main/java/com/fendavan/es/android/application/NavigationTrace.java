/*
 * Singleton that keeps an ordered breadcrumb of INavigable steps and writes their descriptions,
 * joined by ">", into the most recent non-null navigation TextView. setCurrentStep can clear the
 * trail, drops any earlier step of the same class, appends the new step and redraws. stepEnded
 * removes a step and redraws.
 */
package com.fendavan.es.android.application;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

/***
 * Maintains the navigation steps of the application and shows them in the
 * last used navigation text view.
 * 
 */
public class NavigationTrace {
	/**
	 * Assigned by the constructor, so getInstance builds the object on its first call and reuses
	 * it afterwards.
	 */
	private static NavigationTrace instance;
	private TextView lastUsedView = null;
	private ArrayList<INavigable> steps;

	private NavigationTrace() {
		instance = this;
		steps = new ArrayList<INavigable>();
	}

	public static final NavigationTrace getInstance() {
		return instance != null ? instance : new NavigationTrace();
	}

	public void setCurrentStep(INavigable step) {
		setCurrentStep(step, false);
	}

	public void setCurrentStep(INavigable step, boolean root) {
		TextView view = step.getNavigationTextView();

		if (root) {
			steps.clear();
		}

		if (view != null) {
			// A step without its own view keeps drawing into the view of an earlier step.
			lastUsedView = view;
		}

		Iterator<INavigable> it = steps.iterator();
		INavigable iNav;

		while (it.hasNext()) {
			iNav = it.next();

			// Matching by class makes a revisited screen type move to the end instead of appearing
			// twice.
			if (iNav.getClass() == step.getClass()) {
				it.remove();
			}
		}

		if (!steps.contains(step)) {
			steps.add(step);
		}

		refresh();
	}

	public void stepEnded(INavigable step) {
		steps.remove(step);
		refresh();
	}

	private void refresh() {
		// Nothing is drawn until some step has supplied a view.
		if (lastUsedView != null) {
			Iterator<INavigable> ns = steps.iterator();
			StringBuffer strb = new StringBuffer();
			int cpt = steps.size();
			int i = 1;
			INavigable iNavigable;

			while (ns.hasNext()) {
				iNavigable = ns.next();
				// The separator goes only between entries: three steps A, B and C give "A>B>C".
				strb.append(iNavigable.provideContext().getString(iNavigable.getStepDescription()) + (i++ < cpt ? ">" : ""));
			}

			lastUsedView.setText(strb.toString());
		}
	}
}
