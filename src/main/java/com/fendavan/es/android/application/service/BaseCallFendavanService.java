/*
 * Base service that gives subclasses a connectivity check and a device identifier. getImei reads
 * the telephony device id. When that id is null or blank, it asks the Application for a
 * substitute, but only if the Application implements IImeiSubstitution. Otherwise the null or
 * blank value is returned as is.
 */
package com.fendavan.es.android.application.service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.fendavan.es.android.application.IImeiSubstitution;
import com.fendavan.es.android.communication.helper.OnLineHelper;

public abstract class BaseCallFendavanService extends Service {

	public static final String TEXT_ERROR = "Error : ";

	public BaseCallFendavanService() {
	}



	public boolean isOnline(){
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		return OnLineHelper.isOnline(cm);
	}

	public String getImei()
	{
		TelephonyManager telephonyManager =  (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		// Because of trim, an id made only of spaces counts as missing and triggers the substitute
		// lookup.
		if(deviceId==null || deviceId.trim().length()==0){
			Application application = this.getApplication();
			if (application instanceof IImeiSubstitution)
			{
				deviceId = ((IImeiSubstitution) application).getImeiSubstitute();
			}
		}
		return deviceId;
	}
}
