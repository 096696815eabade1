package com.fendavan.es.android.sync;

/**
 * This table provides all the need information requires to sync a
 * table. This includes some information inherited from other tables,
 * as well as specific functionality to support UI, sync engine, and table
 * adapter
 * @see ISyncTableAdapter
 */
public class SyncTable {

	private String table_name;
	private String table_label;
	private int table_records;
	private String table_url;
	/**
	 * The read and written counters start at zero, and a new table is marked as syncing.
	 */
	private int readed_records = 0;
	private int writed_records = 0;
	private String dateLastSync;
	private boolean syncing = true;
	
	public SyncTable(String name, String label, int records, String url, String date) {		
		table_name = name;
		table_label = label;
		table_records = records;
		table_url = url;		
		dateLastSync = date;
	}
	
	/**
	 * Provide a standard way of creating instances of a Sync
	 * Table. All the info must be provided to do the create, and
	 * internal items will be set in minimal values.
	 * @param name
	 * @param label
	 * @param records
	 * @param url
	 * @param dateLastSync
	 * @return
	 */
	public static SyncTable create(String name, String label, int records, String url,String dateLastSync) {
		// Plain factory that leaves the counters at zero and syncing at true.
		return new SyncTable(name,label, records, url, dateLastSync);
	}

	public String getName() {
		return table_name;
	}
	
	public void setName(String table_name) {
		this.table_name = table_name;
	}

	public String getLabel() {
		return table_label;
	}

	public void setLabel(String tableLabel) {
		this.table_label = tableLabel;
	}

	public void setRecords(int records) {
		this.table_records = records;
	}

	public int getRecords() {
		return table_records;
	}
	
	public void setUrl(String url) {
		this.table_url=url;
	}
	
	public String getUrl() {
		return this.table_url;
	}

	public void setReadedRecords(int readed) {
		this.readed_records = readed;
	}

	public int getReadedRecords() {
		return this.readed_records;
	}
	
	public void setWritedRecords(int writed) {
		this.writed_records = writed;
	}

	public int getWritedRecords() {
		return this.writed_records;
	}

	public String getDateLastSync() {
		return dateLastSync;
	}

	public void setDateLastSync(String dateLastSync) {
		this.dateLastSync = dateLastSync;
	}
	public boolean isSyncing() {
		return syncing;
	}

	public void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}

	/**
	 * Tables are equal when their names match ignoring case, so "Clients" equals "clients". This
	 * table's name must be non-null, and a null name on the other side compares unequal.
	 */
	public boolean equals(Object o) {
		boolean result = false;
		if(o != null && o instanceof SyncTable) {
			SyncTable oS = (SyncTable)o;
			result = this.getName().equalsIgnoreCase(oS.getName());
		}
		return result;		
	}	

	public int hashCode() {
		return getName().toLowerCase(java.util.Locale.ROOT).hashCode();
	}
}
