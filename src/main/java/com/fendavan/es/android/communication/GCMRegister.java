package com.fendavan.es.android.communication;

import android.app.Activity;

import com.fendavan.es.android.application.FendavanApplication;
import com.fendavan.es.common.http.NameValue;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Web service instance to register the GCM ID of this device
 * in the server.
 */
public class GCMRegister extends BaseWS {
	private String url;
	/**
	 * Create an instance of the class
	 * @param activity The activity code invoking this constructor.
	 */
	public GCMRegister(Activity activity) {
		super(activity);
		FendavanApplication app = (FendavanApplication)activity.getApplication();
		this.url = app.getMainWebServiceUrl();
		this.setUser(app.getLoggedUserName());
		this.setPassword(app.getLoggedUserPassword());
		this.setDBVersion(app.getCurrentDataBaseVersion());
		this.setApplicationVersion(app.getApplicationVersion());
	}

	private ArrayList<NameValue> builRegisterParam(){
		ArrayList<NameValue> wsParams = buildIdentificationParam();
		wsParams.add(new NameValue(ACTION_KEY,ACTION_VALUE_GCM_REGISTER));
		return wsParams;
	}		
	
	/**
	 * Sends the GCM ID of this android application to the server,
	 * only if the device is online. The server answer is not read.
	 * @param gcmId GCM ID who identifies this android application in the GCM service
	 * @return An empty table.
	 * @throws Exception If the an Error happens with the data submission this exception its throw
	 */
	public Hashtable<String,String> register(String gcmId) throws Exception{
		checkRequiredSetting();		
		Hashtable<String,String> result = new Hashtable<String,String>();
		//Check if the devise is connected
		if(this.isOnline()){
			ArrayList<NameValue> wsParams = builRegisterParam();			
			wsParams.add(new NameValue(GCM_ID,gcmId));
			getDataFromFendavanWebService(url,wsParams);
		}
		return result;
	}
	
	@Override
	protected void checkRequiredSetting() {
		super.checkRequiredSetting();
	}

}
