/*
 * Base for the app's web service clients. It holds the credentials, the database and application
 * versions and a device identifier, and turns them into the POST parameters every request carries.
 * Subclasses fill the four settings through the setters, call checkRequiredSetting, and build a
 * list with buildIdentificationParam or buildParam. They then send it either through
 * getDataFromFendavanWebService, which returns the whole response as text, or through
 * downloadData4Synchroization, which hands the response to a stream. Text responses go to
 * filterError first and then to a JSON parser that fills table metadata, a key/value map or
 * key/value lists.
 */
package com.fendavan.es.android.communication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.fendavan.es.android.application.IImeiSubstitution;
import com.fendavan.es.android.http.HttpRequest;
import com.fendavan.es.android.http.SynchronizationRequest;
import com.fendavan.es.android.sync.ISyncTableAdapter;
import com.fendavan.es.android.sync.SyncTable;
import com.fendavan.es.common.db.ISavableSyncConfig;
import com.fendavan.es.common.http.NameValue;
import com.fendavan.es.common.http.RequestMethod;
import com.fendavan.es.common.synchronization.ISynchronizationStream;
import com.fendavan.es.common.synchronization.SynchronizationException;
import com.fendavan.es.common.util.KeyValue;
import com.fendavan.es.common.util.KeyValueList;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class to implement specific web services to resolve specifics request to the server.
 * The main purpose of this class is group together all features needed by the diferents kind of
 * data the application needs in order to achive their goals.
 */
public abstract class BaseWS {

	/**
	 * Credentials and versions start null, and checkRequiredSetting rejects the object until all
	 * four have been set to non-blank values through the setters.
	 */
	private String user;
	private String password;
	private String dbVersion;
	private String appVersion;
	/**
	 * The activity is used for system services and, through getConfig, as the sync configuration.
	 */
	private Activity activity;
	/**
	 * The identifier is resolved once in the constructor and sent as imei with every request.
	 */
	private String deviceId;
		
	//Action DB
	public static final String DATA = "data";
	public static final String OFFSET = "offset";
	public static final String TABLE = "table";
	public static final String FILTER = "filter";
	public static final String STATUS = "status";
	public static final String PASS = "pass";
	public static final String IMEI = "imei";
	public static final String USER = "user";
	public static final String GCM_ID = "gcm_id";
	public static final String ACTION_KEY = "action";
	public static final String ACTION_TYPE_KEY = "sync_action";
	public static final String ERROR_STACK = "error_stack";
	public static final String DB_VERSION = "db_version";
	public static final String ROW_COUNT = "row_count";
	public static final String APP_VERSION = "application_version";
	public static final String LAST_SYNC_DATE = "last_sync_date";
	public static final String ERROR_MESSAGE = "error_message";
	public static final String ERROR_DATA_BATCH = "error_data";
	public static final String SYNCHRONIZATION_STATUS = "synchronization_status";
	public static final String PARAM_USER_CHECK_DOWNLOAD_ALL = "user_check_all";

	//Action Request
	public static final String ACTION_VALUE_UPLOAD = "upload";
	public static final String ACTION_VALUE_DOWNLOAD = "download";
	public static final String ACTION_VALUE_CHECK_USER = "check_user";
	public static final String ACTION_VALUE_UPLOAD_USER = "upload_user";
	public static final String ACTION_VALUE_NOTIFICATION = "notification";
	public static final String ACTION_VALUE_GCM_REGISTER = "gcm_register";

	//DownloadTable Responses
	private static final String ERROR_CODE_KEY = "ERROR_CODE";
	/**
	 * filterError treats a response as an error only when both of these keys appear anywhere in
	 * its text.
	 */
	private static final String ERROR_MSG_KEY = "ERROR_MSG";

	//Download Json Params
	public static final String ZERO = "0";
	/**
	 * These are string flags and markers sent to or compared with the server, e.g. partialsync is
	 * sent as ONE or ZERO, and NULL is the literal text that readNumberOfRows treats as no value.
	 */
	public static final String ONE = "1";
	public static final String NULL = "null";
	public static final String EMPTY_STRING = "";
	public static final String URL_TABLA = "urlTabla";
	public static final String ETIQUETA_TABLA = "etiquetaTabla";
	public static final String NUM_REGISTROS = "numRegistros";
	public static final String NOMBRE_TABLA = "nombreTabla";
	public static final String JSON_ROW_SIZE_KEY = "json_row_size";
	
	//Only check table with pending status
	public static final String ONLY_CHECK_PENDING = "only_check_pending";

	public static final String PARTIALSYNC ="partialsync";
		
	/**
	 * Base construct to every web service who trying to get data from the server
	 * @param activity The activity code invoking this constructor.
	 */
	protected BaseWS(Activity activity){
		this.activity = activity;
		TelephonyManager tManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		this.deviceId = tManager.getDeviceId();
		// When the telephony service gives null or blank, an application implementing
		// IImeiSubstitution supplies a substitute; otherwise deviceId stays null or blank and is
		// sent that way.
		if(this.deviceId == null || this.deviceId.trim().length() == 0){
			Application currentApp = activity.getApplication();
			if(currentApp instanceof IImeiSubstitution){
				deviceId = ((IImeiSubstitution)currentApp).getImeiSubstitute();
			}
		}
	}
	/**
	 * Get the device identification
	 * @return Device identification
	 */
	protected String getDeviceId(){
		return deviceId;
	}
	
	/**
	 * Check if the device is connect with any of the communication providers
	 * @return <code>true</code> only if the device is connected, <code>false</code> otherwise.
	 */
	protected boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null active network means no connection, while a network that is still connecting
		// already counts as online.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}	
	/**
	 * Set the user name required by data base communication.
	 * @param user User name
	 */
	public void setUser(String user) {
		this.user = user;
	}
	/**
	 * Set the password required by data base communication.
	 * @param password Passowrd
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * Set the Data Base Version required by data base communication.
	 * @param dbVersion Data base version
	 */
	public void setDBVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}
	/**
	 * Set the application version required by data base communication.
	 * @param appVersion Application version
	 */
	public void setApplicationVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	/**
	 * Retrieve the settings for the current application
	 */
	protected ISavableSyncConfig getConfig() {
		// The activity itself must implement ISavableSyncConfig, otherwise this cast throws
		// ClassCastException.
		return (ISavableSyncConfig)activity;
	}
	
	/**
	 * Parameters are added in list order and the request is sent as POST; the body comes back
	 * unparsed, so callers run filterError before parsing it.
	 */
	protected static final String getDataFromFendavanWebService(String baseurlString, ArrayList<NameValue> params) throws Exception{
		HttpRequest client = new HttpRequest(baseurlString);
		if(!params.isEmpty()){
			for (NameValue p : params) {
				client.addParam(p.getName(),p.getValue());
			}
		}
		client.execute(RequestMethod.POST);
		return client.getResponse();		
	}
	
	protected final static int readNumberOfRows(JSONObject jo)  throws JSONException{
		int result = 0;
		String strValue = jo.getString(NUM_REGISTROS);
		// Blank-looking values count as zero: "", "  " or "NULL" give 0 while "25" gives 25. A
		// non-numeric value makes parseInt throw NumberFormatException, and a missing key makes
		// getString throw JSONException.
		if(strValue != null && !strValue.equalsIgnoreCase(NULL) && strValue.trim().length() != 0 ){
			result = Integer.parseInt(strValue);
		}
		return result;
	}
	
	/**
	 * Copies only the first object of the response array into result as string pairs, overwriting
	 * existing keys; an empty array leaves result untouched, and a null result skips parsing
	 * entirely.
	 */
	protected final static void parseJSONTo(String jsonResponse, Hashtable<String,String> result) throws JSONException{
		if(result != null){
			JSONArray jsonArray = new JSONArray(jsonResponse);
			if(jsonArray.length()!=0){
				JSONObject jo = jsonArray.getJSONObject(0);
				Iterator<String> keys = jo.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					result.put(key, jo.getString(key));
				}
			}
		}
	}
	
	protected final static void parseJSONToListSyncTable(String jsonResponse,ISyncTableAdapter mSyncTableAdapter) throws JSONException{
		if(mSyncTableAdapter != null){
			JSONArray jsonArray	= new JSONArray(jsonResponse);
			int numRecords = jsonArray.length();	
			for (int curRecord = 0; curRecord < numRecords; curRecord++)	{		        	
				JSONObject jo = jsonArray.getJSONObject(curRecord);
				// Each array element needs nombreTabla, etiquetaTabla, numRegistros, urlTabla and
				// last_sync_date, and the adapter decides whether the table is inserted or
				// updated.
				SyncTable syncTable = new SyncTable(jo.getString(NOMBRE_TABLA),jo.getString(ETIQUETA_TABLA),readNumberOfRows(jo), jo.getString(URL_TABLA),jo.getString(LAST_SYNC_DATE));	                    
				mSyncTableAdapter.insertOrUpdate(syncTable);
			}
		}
	}
	
	/**
	 * Builds one KeyValueList per array element in array order, keeping values as jo.get returns
	 * them, so nested objects or arrays stay JSON types; an empty array yields an empty result
	 * array.
	 */
	protected KeyValueList[] parseJSONToKeyValueList(String jsonResponse)  throws JSONException{
		ArrayList<KeyValueList> temp = new ArrayList<KeyValueList>();
		JSONArray jsonArray	= new JSONArray(jsonResponse);
		int numRecords = jsonArray.length();	
		for (int curRecord = 0; curRecord < numRecords; curRecord++)	{
			KeyValueList kvl= new KeyValueList();
			JSONObject jo = jsonArray.getJSONObject(curRecord);
			Iterator<String> it = jo.keys();
			while (it.hasNext()) {
				String k = it.next();
				Object v = jo.get(k);
				kvl.add(new KeyValue(k,v));
			}
			temp.add(kvl);
		}
		KeyValueList []result = new KeyValueList[temp.size()];
		return temp.toArray(result);
	}
		
	/**
	 * Parameter handling matches the POST helper, but syncStream consumes the response inside
	 * execute, so nothing is returned here.
	 */
	protected static final void downloadData4Synchroization(String baseurlString, ArrayList<NameValue> params,ISynchronizationStream syncStream) throws SynchronizationException{
		SynchronizationRequest client = new SynchronizationRequest(baseurlString,syncStream);
		if(!params.isEmpty()){
			for (NameValue p : params) {
				client.addParam(p.getName(),p.getValue());
			}
		}
		client.execute();		
	}	
	
	protected ArrayList<NameValue> buildParam(String tableName){
		ArrayList<NameValue> wsParams = buildIdentificationParam();
		// The table name is appended after the identification entries.
		wsParams.add(new NameValue(TABLE,tableName));
		return wsParams;
	}
	
	/**
	 * Parameter order is user, pass, db_version, application_version, imei, and callers append
	 * action-specific entries after these; nothing is validated here, so checkRequiredSetting
	 * should run first.
	 */
	protected ArrayList<NameValue> buildIdentificationParam(){		
		ArrayList<NameValue> wsParams = new ArrayList<NameValue>();
		wsParams.add(new NameValue(USER,this.user));
		wsParams.add(new NameValue(PASS,this.password));
		wsParams.add(new NameValue(DB_VERSION,this.dbVersion));
		wsParams.add(new NameValue(APP_VERSION,this.appVersion));
		wsParams.add(new NameValue(IMEI,getDeviceId()));
		return wsParams;
	}
	
	/**
	 * For example, [{"ERROR_CODE":"3","ERROR_MSG":"bad user"}] becomes a
	 * CommunicationProcessException with message "bad user" and code "3". If both keys appear but
	 * the text is not a JSON array, parseJSONTo throws JSONException instead.
	 */
	protected void filterError(String serverResponse) throws CommunicationProcessException, JSONException{
		if(serverResponse.indexOf(ERROR_MSG_KEY) > -1 && serverResponse.indexOf(ERROR_CODE_KEY) > -1){
			//Error
			Hashtable<String,String> content = new Hashtable<String,String>();						
			BaseWS.parseJSONTo(serverResponse,content);
			String code = content.get(ERROR_CODE_KEY);
			throw new CommunicationProcessException(content.get(ERROR_MSG_KEY),code);
		}
	}
	
	/**
	 * Each setting must be non-null and non-blank after trim, and the first missing one aborts
	 * with a RuntimeException naming it. Subclasses override this to add their own checks after
	 * calling super.
	 */
	protected void checkRequiredSetting(){
		if(this.user == null || this.user.trim().length() == 0){
			throw new RuntimeException("User must be defined");
		}
		if(this.password == null || this.password.trim().length() == 0){
			throw new RuntimeException("Password must be defined");
		}
		if(this.dbVersion == null || this.dbVersion.trim().length() == 0){
			throw new RuntimeException("Data base version must be defined");
		}
		if(this.appVersion == null || this.appVersion.trim().length() == 0){
			throw new RuntimeException("Application version must be defined");
		}			
	}
}
