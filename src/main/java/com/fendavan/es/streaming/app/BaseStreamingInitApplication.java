/*
 * Startup activity that publishes the application object, optionally loads a remote JSON
 * configuration, and then opens Welcome and finishes itself. When the application asks for a
 * configuration download, onCreate arms a one-shot alarm 20 seconds ahead, registers
 * downloaderReceiver for it, and starts a ConfigDownloader at once. Each alarm broadcast starts a
 * new downloader. The downloader writes settings and optional live content into the shared
 * application object from a background thread. On the UI thread it then cancels the alarm, and
 * re-arms it only after a failure. onPause and onDestroy unregister the receiver and cancel any
 * pending alarm.
 */
package com.fendavan.es.streaming.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fendavan.es.android.application.ApplicationPreferences;
import com.fendavan.es.android.application.activity.BaseInitApplication;
import com.fendavan.es.android.http.HttpRequest;
import com.fendavan.es.common.http.RequestMethod;
import com.fendavan.es.common.streaminglibrary.R;
import com.fendavan.es.streaming.application.ApplicationHolder;
import com.fendavan.es.streaming.model.Opinion;
import com.fendavan.es.streaming.model.VideoButtonGroup;

import java.net.HttpURLConnection;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseStreamingInitApplication extends BaseInitApplication {
	
	/**
	 * Action shared by the alarm's PendingIntent and the receiver's IntentFilter; both must match
	 * for a retry broadcast to reach downloaderReceiver.
	 */
	private static final String DOWNLOAD_ALARM_ACTION = "com.fendavan.es.streaming.app.DOWNLOAD_TIME";	
	/**
	 * Alarm delay in milliseconds (20 s), added to the current wall-clock time when the alarm is
	 * set.
	 */
	private static final long DOWNLOAD_RETRY_TIME = 20000;
	
	/**
	 * Static so ConfigDownloader can reach it as BaseStreamingInitApplication.alarmManager; it
	 * stays null until downloadAlarmSetup runs.
	 */
	private static AlarmManager alarmManager = null;
	PendingIntent pendingInt;
	BroadcastReceiver receiver;
	
	private BroadcastReceiver downloaderReceiver = new BroadcastReceiver(){
		// A new ConfigDownloader is built for each broadcast because an AsyncTask instance can be
		// executed only once.
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Streaming","Retrying configuration download");
			new ConfigDownloader(BaseStreamingInitApplication.this).execute();
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The cast requires the manifest's application class to extend BaseStreamingApplication,
        // otherwise it throws ClassCastException.
        BaseStreamingApplication app = (BaseStreamingApplication) getApplication();
        ApplicationPreferences.buildInstance(app, this);
        checkPreferencesCohesion(app);
        // Published before any download so onPostExecute can reach the application through
        // ApplicationHolder.getApp().
        ApplicationHolder.setApp(app);
        
        if(app.withConfigDonwload()){
            downloadAlarmSetup();
            new ConfigDownloader(this).execute();
        }
        
        startActivity(new Intent(this, 
				Welcome.class));
		finish();
    }
    
    @Override
	protected void onDestroy() {
    	try {
    		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
    		// registered, which the empty catch absorbs.
    		unregisterReceiver(downloaderReceiver);
    	} catch (IllegalArgumentException e) {
    		// receiver never registered or already unregistered
    	}
    	if (alarmManager != null && pendingInt != null) {
    		alarmManager.cancel(pendingInt);
    	}
		super.onDestroy();
	}
    
    @Override
    protected void onPause() {
    	
    	try {
    		unregisterReceiver(downloaderReceiver);
    	} catch (IllegalArgumentException e) {
    		// receiver never registered or already unregistered
    	}
    	if (alarmManager != null && pendingInt != null) {
    		alarmManager.cancel(pendingInt);
    	}
    	super.onPause();
    }
	
    private void downloadAlarmSetup(){
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(DOWNLOAD_ALARM_ACTION);
        // The same action and request code 0 yield one PendingIntent, so set() with it replaces
        // any alarm already pending for that intent instead of adding one.
        pendingInt = PendingIntent.getBroadcast(this, 0 , intent, PendingIntent.FLAG_UPDATE_CURRENT);
        IntentFilter filter = new IntentFilter(DOWNLOAD_ALARM_ACTION);
        this.registerReceiver(downloaderReceiver, filter);
        
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeInMillis(System.currentTimeMillis());
        mCal.add(Calendar.MILLISECOND, 0);
        // RTC_WAKEUP fires at wall-clock now + 20000 ms and can wake a sleeping device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DOWNLOAD_RETRY_TIME, pendingInt);
    }
    
    /**
     * Only prints the current preference values to standard output and changes nothing.
     */
    protected void checkPreferencesCohesion(BaseStreamingApplication app){
    	
    	System.out.println("getDefaultWsUrl " + app.getDefaultWsUrl());
    	System.out.println("getFreeWatch " + app.getFreeWatch());
    	System.out.println("getTicketValidity " + app.getTicketValidity());
    	System.out.println("getCheckInterval " + app.getCheckInterval());
    	System.out.println("getLoggedUserName " + app.getLoggedUserName());
    	
    }
    
	/**
	 * Non-static inner class, so onPostExecute can call the activity's unregisterReceiver,
	 * getString and downloadAlarmSetup and use its pendingInt.
	 */
	public class ConfigDownloader extends AsyncTask<Void, String, Void> {
		
		private static final String JSON_PAGE = "configuracion.json";
		
		private static final String FREE_TIME = "gratuito_minutos";
		private static final String CHECK = "comprobacion_horas";
		private static final String VALIDITY = "validez_horas";
		private static final String MAX_VOTES = "votos_maximo";
		private static final String LEGAL_TEXT = "texto_legal";
		
		private static final String DATA = "data";
		
		private static final String CONTENT_TYPE = "content_type";
		private static final String CONTENT = "content";

		/**
		 * Set by doInBackground on any failure and read by onPostExecute to choose between
		 * retrying and cancelling.
		 */
		private Exception error = null;

		private BaseStreamingApplication app;

		public ConfigDownloader(Activity activity){
			app = (BaseStreamingApplication) activity.getApplication();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// No separator is inserted, so the base URL is expected to end with one.
			String url = app.getDefaultWsUrl() + JSON_PAGE;
			HttpRequest request = new HttpRequest(url);
			
			try {
				request.execute(RequestMethod.GET);
			
				// Only a 404 becomes an error here; other status codes go on to parsing, where a
				// body that is not JSON fails in processResponse.
				if (request.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					throw new Exception(getString(R.string.wrong_url)
							+ " : " + url);
				}
				
				String response = request.getResponse();		
				processResponse(response);
				
				System.out.println("from service getFreeWatch " + app.getFreeWatch());
		    	System.out.println("from service getTicketValidity " + app.getTicketValidity());
		    	System.out.println("from service getCheckInterval " + app.getCheckInterval());
				
			} catch (Exception e) {
				error = e;
			}

			return null;
		}

		/**
		 * Required keys are read with getInt and getString, which throw JSONException when a key
		 * is missing or has the wrong type, and setters already run stay applied. For example, a
		 * missing votos_maximo leaves free time, check interval and validity updated, but not max
		 * votes or legal text.
		 */
		private void processResponse(String response) throws JSONException {
			JSONObject jO = new JSONObject(response);
			app.setFreeWatch(jO.getInt(FREE_TIME));
			app.setCheckInterval(jO.getInt(CHECK));
			app.setTicketValidity(jO.getInt(VALIDITY));
			app.setMaxVotes(jO.getInt(MAX_VOTES));
			app.setLegalText(jO.getString(LEGAL_TEXT));
			// The data block is optional, its content_type is compared case-insensitively with the
			// BaseGCM constants, and any other type is ignored.
			if(jO.has(DATA)){
				JSONObject data = jO.getJSONObject(DATA);
				String contentType = data.getString(CONTENT_TYPE);
				if(BaseGCM.CONTENT_TYPE_BUTTON.equalsIgnoreCase(contentType)){
					VideoButtonGroup group = new VideoButtonGroup(data.getString(CONTENT));
					app.setLivingContent(group);
				} else if(BaseGCM.CONTENT_TYPE_OPINION.equalsIgnoreCase(contentType)){
					Opinion opinion = new Opinion(data.getString(CONTENT));
					app.setLivingContent(opinion);
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// The retry receiver is registered again only while the download keeps failing.
			try {
				unregisterReceiver(downloaderReceiver);
			} catch (IllegalArgumentException e) {
				// receiver never registered or already unregistered
			}
			// On failure, the old alarm and PendingIntent are cancelled, and downloadAlarmSetup
			// then registers the receiver again and arms a new alarm 20 s ahead.
			if (error != null) {
				Toast.makeText(ApplicationHolder.getApp().getApplicationContext(), getString(R.string.communication_error)
						+ " : " + error.getMessage(), Toast.LENGTH_LONG).show();
				BaseStreamingInitApplication.alarmManager.cancel(pendingInt);
				pendingInt.cancel();
				downloadAlarmSetup();
			} else {
				BaseStreamingInitApplication.alarmManager.cancel(pendingInt);
				pendingInt.cancel();
			}
		}
	}
}
