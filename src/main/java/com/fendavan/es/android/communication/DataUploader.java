package com.fendavan.es.android.communication;

import android.app.Activity;

import com.fendavan.es.android.application.FendavanApplication;
import com.fendavan.es.android.http.HttpRequest;
import com.fendavan.es.common.communication.ISynchronizationResultNotifier;
import com.fendavan.es.common.communication.IUploadAnswer;
import com.fendavan.es.common.communication.UploadElement;
import com.fendavan.es.common.db.model.ITable;
import com.fendavan.es.common.http.NameValue;
import com.fendavan.es.common.http.RequestMethod;
import com.fendavan.es.common.util.KeyValueList;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * In charge of uploading table data to the server
 */
public class DataUploader extends BaseWS {

	private ISynchronizationResultNotifier notifier = null;
	private String url;//Main url, set when the uploader is created
	
	/**
	 * Create an instance of the class
	 * @param activity The activity code invoking this constructor.
	 * @param notifier Synchronization result notifier task should be already created and initialized
	 */
	public DataUploader(Activity activity, ISynchronizationResultNotifier notifier){
		super(activity);
		FendavanApplication app = (FendavanApplication)activity.getApplication();
		this.url = app.getMainWebServiceUrl();//Main url
		this.notifier = notifier;
		this.setUser(app.getLoggedUserName());
		this.setPassword(app.getLoggedUserPassword());
		this.setDBVersion(app.getCurrentDataBaseVersion());
		this.setApplicationVersion(app.getApplicationVersion());
	}
	
	/**
	 * Create an instance of the class only for upload
	 * @param activity
	 */
	public DataUploader(Activity activity){
		this(activity,null);
	}
	
	/**
	 * Get the notifier class registered for this Uploader
	 * @return Register notifier, <code>null</code> if not exist any.
	 */
	protected ISynchronizationResultNotifier getNotifier(){
		return notifier;
	}
	/**
	 * A flag to check if this instance have a valid notifier
	 * @return <code>true</code> if the instance have a valid Notifier implementation, <code>false</code> otherwise.
	 */
	protected boolean hasNotifier(){
		return notifier != null;
	}
	/**
	 * Generate the list of query parameters to invoke the upload ws 
	 * @param tableName Current table name to populate this values
	 * @return A list with the parameters.
	 */
	private ArrayList<NameValue> builUploadParam(String tableName){
		ArrayList<NameValue> wsParams = buildParam(tableName);
		wsParams.add(new NameValue(ACTION_KEY,ACTION_VALUE_UPLOAD));
		return wsParams;
	}
	/**
	 * Upload the data to the server
	 * @param table The table who needs to be upload
	 * @param content JSON content for the current table on iteration
	 * @return Object with the upload result
	 * @throws Exception 
	 */
	public IUploadAnswer uploadData(ITable table, JSONArray content)throws Exception{
		return uploadData(table.getName(), content);
	}	
	/**
	 * Upload the data to the server
	 * @param element The table who needs to be upload
	 * @param content JSON content for the current table on iteration
	 * @return Object with the upload result
	 * @throws Exception 
	 */
	public IUploadAnswer uploadData(UploadElement element, JSONArray content)throws Exception{
		IUploadAnswer result = null;
		if(element.getAliasTableName()!= null){
			result = uploadData(element.getTableName(),element.getAliasTableName(), content);
		}else{
			result = uploadData(element.getTableName(),content);
		}
		return result;
	}	
	/**
	 * Upload the data to the server
	 * @param tableName Table name
	 * @param content JSON content for the current table on iteration
	 * @return Object with the upload result
	 * @throws Exception 
	 */
	public IUploadAnswer uploadData(String tableName, JSONArray content)  throws Exception{
		return uploadData(tableName,null,content);
	}

	/**
	 * Upload the data to the server
	 * @param tableName Table name
	 * @param alias Table alias sent to the server instead of the table name, may be <code>null</code>
	 * @param content JSON content for the current table on iteration
	 * @return Object with the upload result
	 * @throws Exception 
	 */
	public IUploadAnswer uploadData(String tableName,String alias, JSONArray content)  throws Exception{		
		checkRequiredSetting();
		ArrayList<NameValue> wsParams;
		if(alias != null){
			wsParams = builUploadParam(alias.toLowerCase());
		}else{
			wsParams = builUploadParam(tableName.toLowerCase());
		}
		wsParams.add(new NameValue(DATA,content.toString()));
		//Response from the Rest WS
		String serverAnswer = sentToServer(wsParams);
		//Parse the answer to a valid structure
		final KeyValueList[] answer = parseJSONToKeyValueList(serverAnswer);
		//Create a valid in memory 
		return new IUploadAnswer() {
			@Override
			public String getTableName() {
				return tableName;
			}			
			@Override
			public KeyValueList[] getIds() {
				return answer;
			}

			@Override
			public String getTableAlias() {
				return alias;
			}
		};
	}
	/**
	 * Generates the HTTPRequest to send content to the server.
	 * @param wsParams Parameter list with the values needed by the WebService
	 * @return The server answer response.
	 * @throws Exception
	 */
	private String sentToServer(ArrayList<NameValue> wsParams) throws Exception{
		checkRequiredSetting();
		HttpRequest restClient = new HttpRequest(url);
		if(!wsParams.isEmpty()){
			for (NameValue p : wsParams) {
				restClient.addParam(p.getName(),p.getValue());
			}
		}
		//Send the HttpRequest to the server through the HTTP protocol
		restClient.execute(RequestMethod.POST);
		return restClient.getResponse();
	}
}
