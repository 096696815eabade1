/*
 * Abstract list activity that shows records as rows of up to three text fields, an id and two
 * descriptions, each with an optional string-resource label. The subclass supplies the layout ids,
 * the data adapter, the query criteria and the ordering. loadContent runs the list query and
 * installs an inner ArrayAdapter whose getView fills the fields through writeContent. A click on a
 * row passes the ListableObject at that position to the subclass hook.
 */
package com.fendavan.es.android.application.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.es.common.db.model.IListable;
import com.fendavan.es.common.db.model.ListableObject;
import com.fendavan.es.common.db.query.OrderBy;
import com.fendavan.es.common.db.query.QueryCriterias;

import java.util.ArrayList;

public abstract class ListableObjectActivity extends ListActivity {

	private ProgressDialog mProgressDlg;
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());
	}

	/**
	 * Both progress calls post to the same handler, so they run in call order. dismissProgress
	 * uses the dialog that progress stores, so progress must be posted first.
	 */
	protected void progress(final String title, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDlg = ProgressDialog.show(ListableObjectActivity.this, title, msg, true);
			}
		});
	}

	protected void dismissProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDlg.dismiss();
			}
		});
	}

	/**
	 * The query runs on the calling thread when this is called.
	 */
	protected void loadContent() {

		setListAdapter(new ListableObjectListAdapter(this, getLinesLayoutId(), getAdapter()
				.list(getCriterias(), getOrderBy())));
	}

	public abstract IListable getAdapter();

	public abstract int getLayoutId();

	public abstract QueryCriterias getCriterias();

	public abstract OrderBy getOrderBy();

	public abstract int getLinesLayoutId();
	
	public abstract int getIdTextViewId();
	
	public abstract int getDescription1TextViewId();
	
	public abstract int getDescription2TextViewId();

	/**
	 * The default of 0 means no label for that field.
	 */
	public int getLabelIdForTextViewId() {
		return 0;
	}
	
	public int getLabelIdDescription1TextViewId(){
		return 0;
	}
	
	public int getLabelIdDescription2TextViewId(){
		return 0;
	}
	
	/**
	 * A labelId of 0 or less gives no label, and a label gets a colon added unless it already ends
	 * with one. For example, label "Cliente" with content "42" gives "Cliente: 42", and with no
	 * label the text is " 42". A fielId of 0 or less writes nothing.
	 */
	public void writeContent(View convertView, int fielId, int labelId, String content){
		
		String label = "";
		
		if (labelId > 0){
			label = getString(labelId);
			if(!label.trim().endsWith(":")){
				label = label + ":";
			}
		}
		
		if (fielId > 0){
			((TextView) convertView.findViewById(fielId)).setText(label + " " + content);
		}
	}

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ListableObject o = (ListableObject) l.getItemAtPosition(position);
		
		onListableObecjClick(o);
    }
	
	protected abstract void onListableObecjClick(ListableObject object);

	class ListableObjectListAdapter extends ArrayAdapter<ListableObject> {
		private ArrayList<ListableObject> items;
		private int textViewResourceId;

		public ListableObjectListAdapter(Context context, int textViewResourceId, ArrayList<ListableObject> items) {
			super(context, textViewResourceId, items);

			this.textViewResourceId = textViewResourceId;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row view is reused as it is; only a missing one is inflated from the
			// lines layout.
			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(textViewResourceId, null);
			}
			ListableObject o = items.get(position);
			// A null item leaves whatever text the reused view already held.
			if (o != null) {

				if (getIdTextViewId() > 0)
				writeContent(v, getIdTextViewId(), getLabelIdForTextViewId(), o.getId());

				if (getDescription1TextViewId() > 0)
				writeContent(v, getDescription1TextViewId(), getLabelIdDescription1TextViewId(), o.getDescription1());
				
				if (getDescription2TextViewId() > 0)
				writeContent(v, getDescription2TextViewId(), getLabelIdDescription2TextViewId(), o.getDescription2());

			}
			return v;
		}
	};
}
