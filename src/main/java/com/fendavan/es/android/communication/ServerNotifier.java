/*
 * Reports synchronization progress to the main web service URL taken from the application, using
 * the logged user's credentials and versions set in the constructor. Each per-table callback
 * checks settings and builds identification plus table, action=notification and the sync action.
 * It then adds a status from StopReasons and sends a POST; the exception callback also adds the
 * message, stack and data batch. The end-of-synchronization call sends only identification and an
 * overall 1/0 status. Server responses are never read, so only failures raised by the request
 * itself reach the caller.
 */
package com.fendavan.es.android.communication;

import android.app.Activity;

import com.fendavan.es.android.application.FendavanApplication;
import com.fendavan.es.android.http.HttpRequest;
import com.fendavan.es.common.communication.ISynchronizationResultNotifier;
import com.fendavan.es.common.communication.StopReasons;
import com.fendavan.es.common.http.NameValue;
import com.fendavan.es.common.http.RequestMethod;
import com.fendavan.es.common.synchronization.SynchronizationActions;
import com.fendavan.es.common.synchronization.SynchronizationException;

import java.util.ArrayList;

/**
 * Implementation of synchronization result notifier, it is in charge of synchronization status to the server.
 */
public class ServerNotifier extends BaseWS implements ISynchronizationResultNotifier {

	/**
	 * These are the synchronization_status values used by notifyEndOfSynchronization, where OK
	 * means the whole run succeeded.
	 */
	private static final String SYNCHRONIZATION_STATUS_ERROR = "0";
	private static final String SYNCHRONIZATION_STATUS_OK = "1";
	private String url;
	public ServerNotifier(Activity activity){
		super(activity);
		FendavanApplication app = (FendavanApplication)activity.getApplication();
		this.url = app.getMainWebServiceUrl();
		this.setUser(app.getLoggedUserName());
		this.setPassword(app.getLoggedUserPassword());
		this.setDBVersion(app.getCurrentDataBaseVersion());
		this.setApplicationVersion(app.getApplicationVersion());
	}
	/**
	 * Sends the parameters as POST and discards the response body, so server-side error payloads
	 * are not detected here.
	 */
	private void sentToServer(ArrayList<NameValue> wsParams) throws Exception{
		HttpRequest restClient = new HttpRequest(url);
		if(!wsParams.isEmpty()){
			for (NameValue p : wsParams) {
				restClient.addParam(p.getName(),p.getValue());
			}
		}
		//Send result
		restClient.execute(RequestMethod.POST);
	}
	
	
	private ArrayList<NameValue> builNotificationParam(SynchronizationActions action, String tableName){
		ArrayList<NameValue> wsParams = buildParam(tableName);
		wsParams.add(new NameValue(ACTION_KEY,ACTION_VALUE_NOTIFICATION));
		// The sync action is sent in its string form.
		wsParams.add(new NameValue(ACTION_TYPE_KEY,action+""));
		return wsParams;
	}
	/**
	 * Stack frames are appended with no separator, so the server receives them as one continuous
	 * string.
	 */
	private String formatStack(SynchronizationException se){
		StringBuffer strb = new StringBuffer();
		StackTraceElement[] stack = se.getStackTrace();
		for (StackTraceElement stackTraceElement : stack) {
			strb.append(stackTraceElement);
		}
		return strb.toString();
		}
	@Override
	public void notifyCancel(SynchronizationActions action, String tableName)
			throws Exception {		
		checkRequiredSetting();
		ArrayList<NameValue> wsParams = builNotificationParam(action,tableName);
		wsParams.add(new NameValue(STATUS,StopReasons.CANCEL.getReason()+""));
		sentToServer(wsParams);
	}
	@Override
	public void notifyException(SynchronizationActions action,String tableName, SynchronizationException se)
			throws Exception {
		checkRequiredSetting();
		ArrayList<NameValue> wsParams = builNotificationParam(action,tableName);
		wsParams.add(new NameValue(STATUS,StopReasons.EXCEPTION.getReason()+""));
		wsParams.add(new NameValue(ERROR_MESSAGE,se.getMessage()));			
		wsParams.add(new NameValue(ERROR_STACK,formatStack(se)));//Solo voacemos el Stack trace
		wsParams.add(new NameValue(ERROR_DATA_BATCH,String.valueOf(se.getDataBatch())));
		sentToServer(wsParams);
	}
	@Override
	public void notifySucess(SynchronizationActions action, String tableName, int numRows)	throws Exception {
		checkRequiredSetting();
		ArrayList<NameValue> wsParams = builNotificationParam(action,tableName);
		wsParams.add(new NameValue(STATUS,StopReasons.SUCCESS.getReason()+""));
		sentToServer(wsParams);	
	}
	
	@Override
	public void notifyEndOfSynchronization(boolean synchronizationResult)  throws Exception{		
		checkRequiredSetting();
		ArrayList<NameValue> wsParams = buildIdentificationParam();
		// true sends "1" and false sends "0", and no table or action key is included.
		wsParams.add(new NameValue(SYNCHRONIZATION_STATUS,synchronizationResult ? SYNCHRONIZATION_STATUS_OK : SYNCHRONIZATION_STATUS_ERROR));
		sentToServer(wsParams);		
	}
}
