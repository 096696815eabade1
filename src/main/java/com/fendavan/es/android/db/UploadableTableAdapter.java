package com.fendavan.es.android.db;

import com.fendavan.es.common.db.model.IColumn;

/**
 * Base for adapters whose table rows are also sent to the server.
 */
public abstract class UploadableTableAdapter extends BaseAdapter {

	/**
	 * Ritorna la lista delle colonne della tabella che devono essere presenti
	 * nella request di upload con i dati di quella tabella
	 * 
	 * @return l'elenco delle colonne da riportare nella request di upload dei
	 *         dati locali al server
	 */
	public abstract IColumn[] getUploadColumns();

}
