package com.fendavan.es.common.communication;

import com.fendavan.es.common.db.model.IColumn;

import java.util.Vector;

/**
 * One table in an upload sequence, with optional child tables uploaded right after it.
 */
public class UploadElement {

	private String tableName;
	private String aliasTableName;
	private IColumn[] tableColumns;
	private Vector<UploadElement> children;
	private boolean uploadOnlyIfNotEmpty = false;
	private boolean hasContentToUpload = false;
	private int nbRowsToUpload = 0;
	/**
	 * The id stays 0 until UploadSequence.addElement assigns a position-based id.
	 */
	private int id;
	/**
	 * A null label means no progress message is shown for this table.
	 */
	private String label = null;

	// Constructor
	/**
	 * 
	 * @param tableName the table to be uploaded
	 * @param tableHeaders the headers needed to export the table data
	 * @param uploadOnlyIfNotEmpty option included when the table presents problems
	 * with data, but there is no other way to update its content.
	 * @param label the text message to notify the user during the upload loop
	 * @deprecated Please use the signature using IColumn a parameters instead of this
	 * one using string parameters.
	 */
	@Deprecated
	private UploadElement(String tableName, String[] tableHeaders, boolean uploadOnlyIfNotEmpty, String label) {
		super();
		if (tableName == null || tableName.trim().length() == 0) {
			throw new RuntimeException("The table name cannot be null");
		}
		this.tableName=tableName;
		this.uploadOnlyIfNotEmpty=uploadOnlyIfNotEmpty;
		this.label = label;
		this.children = new Vector<UploadElement>();
	}
	/**
	 * 
	 * @param tableName the table to be uploaded
	 * @param tableHeaders the headers needed to export the table data
	 * @param uploadOnlyIfNotEmpty option included when the table presents problems
	 * with data, but there is no other way to update its content.
	 * @deprecated Please use the signature using IColumn a parameters instead of this
	 * one using string parameters.
	 */
	@Deprecated
	public UploadElement(String tableName, String[] tableHeaders, boolean uploadOnlyIfNotEmpty) {
		this (tableName, tableHeaders, uploadOnlyIfNotEmpty, null);
	}
	public UploadElement(String tableName, IColumn[] tableColumns,
			boolean uploadOnlyIfNotEmpty) {
		this (tableName, tableColumns, uploadOnlyIfNotEmpty, null);
	}
	public UploadElement(String tableName, IColumn[] tableColumns,
			boolean uploadOnlyIfNotEmpty, String label) {
		// Whitespace-only names are rejected as well as null ones.
		if (tableName == null || tableName.trim().length() == 0) {
			throw new RuntimeException("The table name cannot be null");
		}
		this.tableName=tableName;
		this.tableColumns=tableColumns;
		this.uploadOnlyIfNotEmpty=uploadOnlyIfNotEmpty;
		this.label = label;
		this.children = new Vector<UploadElement>();
	}
	
	public boolean compareId(int anId) {
		return (this.id == anId);
	}
	
	protected void setId(int anId) {
		this.id = anId;
	}
	
	public Integer getId() {
		// Boxes the id, giving 0 for elements never added to a sequence.
		return new Integer(this.id);
	}

	public String getTableName() {
		return tableName;
	}
	public IColumn[] getTableColumns() {
		return tableColumns;
	}
	public boolean isUploadOnlyIfNotEmpty() {
		return uploadOnlyIfNotEmpty;
	}
	public boolean hasContentToUpload() {
		return hasContentToUpload;
	}
	private void setHasContentToUpload(boolean b) {
		this.hasContentToUpload = b;
	}

	public int getNbRowsToUpload() {
		return nbRowsToUpload;
	}

	/**
	 * This is the only place the content flag changes. It becomes true for a count above 0, and 0
	 * or a negative count clears it.
	 */
	public void setNbRowsToUpload(int nbRowsToUpload) {
		this.nbRowsToUpload = nbRowsToUpload;
		this.setHasContentToUpload(this.nbRowsToUpload > 0);
	}
	/**
	 * Children are uploaded in the order they are added, right after this element.
	 */
	public void addChild(UploadElement uploadElement) {
		children.add(uploadElement);
		
	}
	public boolean hasChildren() {
		return !children.isEmpty();
	}
	public Vector<UploadElement> getChildren() {
		return children;
	}
	
	public String getLabel() {
		return label;
	}
	
	public boolean hasProgessLabel() {
		return this.label!=null;
	}
	
	public String getAliasTableName() {
		return aliasTableName;
	}
	public void setAliasTableName(String aliasTableName) {
		this.aliasTableName = aliasTableName;
	}
	
}
