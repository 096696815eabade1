package com.fendavan.es.android.communication;

import android.app.Activity;

import com.fendavan.es.android.application.FendavanApplication;
import com.fendavan.es.android.sync.ISyncTableAdapter;
import com.fendavan.es.android.sync.SyncTable;
import com.fendavan.es.common.http.NameValue;
import com.fendavan.es.common.synchronization.ISynchronizationStream;
import com.fendavan.es.common.synchronization.SynchronizationException;

import java.util.ArrayList;

/**
 * In charge of downloading data from the server
 */
public class DataDownloader extends BaseWS {

	//Defult value like Zero
	private int recordLimit;
	private int jSONRowSize;
			
	/**
	 * Create an instance of the class
	 * @param activity The activity code invoking this constructor.
	 * @param recordLimit Define the recod limit we want to download each time the program call to the server
	 * @param jSONRowSize Define the max size for de json response per download
	 */
	public DataDownloader(Activity activity, int recordLimit, int jSONRowSize){
		super(activity);
		this.recordLimit = recordLimit;
		this.jSONRowSize = jSONRowSize;
		FendavanApplication app = (FendavanApplication)activity.getApplication();
		this.setUser(app.getLoggedUserName());
		this.setPassword(app.getLoggedUserPassword());
		this.setDBVersion(app.getCurrentDataBaseVersion());
		this.setApplicationVersion(app.getApplicationVersion());
	}

	private ArrayList<NameValue> builDownloadParam(String tableName){
		ArrayList<NameValue> wsParams = buildParam(tableName);
		wsParams.add(new NameValue(ACTION_KEY,ACTION_VALUE_DOWNLOAD));
		return wsParams;
	}
	
	/**
	 * Download and get the table data from the server.
	 * @param currentSyncTable Table information to perform the download
	 * @param offset Current offset to download the data
	 * @param syncStream parser streaming JSON to allow SQL to batch process
	 * @throws SynchronizationException If this process fail, this exception is thrown
	 */
	public void downloadTableData(SyncTable currentSyncTable, int offset, ISynchronizationStream syncStream) throws SynchronizationException{
		checkRequiredSetting();
		ArrayList<NameValue> wsParams = builDownloadParam(currentSyncTable.getName());
		//En el caso de que recibamos una config de synch parcial
		//Enviamos la fecha de la ultima sinch caso contrario por default siempre enviamos cero
		//El filtro es aplicado independientemente de este flag
		if(this.getConfig().isPartialSync()){
			wsParams.add(new NameValue(LAST_SYNC_DATE,currentSyncTable.getDateLastSync()));
			wsParams.add(new NameValue(PARTIALSYNC,ONE));
		}else{
			wsParams.add(new NameValue(PARTIALSYNC,ZERO));
		}
		wsParams.add(new NameValue(OFFSET,offset+""));
		wsParams.add(new NameValue(ROW_COUNT,recordLimit+""));
		wsParams.add(new NameValue(JSON_ROW_SIZE_KEY,jSONRowSize+""));
		if(!currentSyncTable.getDateLastSync().equalsIgnoreCase(NULL)){
			wsParams.add(new NameValue(FILTER,currentSyncTable.getDateLastSync()));
		}
		downloadData4Synchroization(currentSyncTable.getUrl(),wsParams,syncStream);		
	}	
	
	
	/**
	 * Method to the get the table information from the server.
	 * @param mSyncTableAdapter A Sync Table adapter to hold the information from the WS.
	 * @param onlyCheckPendingRecords Use this parameter change de flag for selecting only the pending table from the server
	 * @return The {@link ISyncTableAdapter} filled with the table metadata.
	 * @throws Exception
	 */
	public ISyncTableAdapter updateSyncTable(ISyncTableAdapter mSyncTableAdapter, boolean onlyCheckPendingRecords) throws Exception{
		checkRequiredSetting();
			
		String dataRetrieved = new String();
		ArrayList<NameValue> wsParams = buildIdentificationParam();
		wsParams.add(new NameValue(ACTION_KEY,ACTION_VALUE_DOWNLOAD));
		wsParams.add(new NameValue(ONLY_CHECK_PENDING,onlyCheckPendingRecords+""));//Flag
		//Send to the server, if we need to load the table using partial filter
		wsParams.add(new NameValue(PARTIALSYNC,(this.getConfig().isPartialSync())?ONE:ZERO));
		dataRetrieved = getDataFromFendavanWebService(getConfig().getWsUrl(),wsParams);			
		filterError(dataRetrieved);//Valida si viene un error
		parseJSONToListSyncTable(dataRetrieved,mSyncTableAdapter);//otherwise trata de armar la tabla
		return mSyncTableAdapter;		
	}	
		
	@Override
	protected void checkRequiredSetting() {
		super.checkRequiredSetting();
		
		if(recordLimit == 0 || jSONRowSize == 0){
			throw new RuntimeException("The record limit and the JSON Row size must be defined");
		}
	}
}
