/*
 * Receives Google Cloud Messaging callbacks for the streaming app and turns them into actions the
 * user can see. Registration and unregistration results are shown to the user and forwarded to
 * BaseServerUtilities. Incoming messages are shown through BaseCommonUtilities and then dispatched
 * to BaseEventProcessor according to their content type. While the shared BaseStreamingApplication
 * reports that an opinion is being edited, incoming buttons and opinions are parked in its
 * QueueManager instead of being shown. Each callback fetches the application object again before
 * using it.
 */
package com.fendavan.es.streaming.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.fendavan.es.common.streaminglibrary.R;
import com.fendavan.es.streaming.application.BaseEventProcessor;
import com.fendavan.es.streaming.gcm.BaseCommonUtilities;
import com.fendavan.es.streaming.gcm.BaseServerUtilities;

import java.util.List;

public class BaseGCM extends GCMBaseIntentService {

	/**
	 * These are the accepted values of the message's content_type extra; onMessage compares them
	 * ignoring case.
	 */
	public static final String CONTENT_TYPE_TEXT = "text"; 
	public static final String CONTENT_TYPE_OPINION = "opinion"; 
	public static final String CONTENT_TYPE_BUTTON = "button";
	public static final String CONTENT_TYPE_STOP = "stop";
	public static final String CONTENT_TYPE_URL = "url";
	
	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "Streaming";
	private BaseStreamingApplication app;
	public BaseGCM(){
		  Log.d(TAG, "BaseGCM: constructor");
		  app = (BaseStreamingApplication)getApplication();
	}
	
    @Override
    protected void onRegistered(Context context, String registrationId) {
        app = (BaseStreamingApplication) getApplication();
        Log.i(TAG, "Device registered: regId = " + registrationId);
        BaseCommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
        // Passes the new registration id, together with the application, to the server
        // registration helper.
        BaseServerUtilities.register(app,context, registrationId);
    }
    
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        app = (BaseStreamingApplication) getApplication();
        Log.i(TAG, "Device unregistered");
        BaseCommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
        // The server is asked to unregister only if GCMRegistrar records this device as registered
        // there; otherwise the callback is only logged.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            BaseServerUtilities.unregister(app,context, registrationId);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
    } 
    
    @Override
    protected void onMessage(Context context, Intent intent) {
    	app = (BaseStreamingApplication) getApplication();
        Log.i(TAG, "Received message");
        
        // These are the three extras read from each message; any of them is null if the message
        // does not carry it.
        String content = intent.getStringExtra("content");
        String contentType = intent.getStringExtra("content_type");
        String from = intent.getStringExtra("from");
        
        // Every message is displayed here first. A missing or unrecognised content type gets only
        // this display and no further action.
        BaseCommonUtilities.displayMessage(context, content);
        // notifies user
        
        //Text
        if(contentType!=null && CONTENT_TYPE_TEXT.equalsIgnoreCase(contentType)){
        	BaseEventProcessor.generateNotification(context, content, from);
        }
        //Buttons
        else if(contentType!=null && CONTENT_TYPE_BUTTON.equalsIgnoreCase(contentType)){
        	  //Modify app state
        	if(!app.isEditingOpinion()){
        		BaseEventProcessor.generateButton(app,context, content, from);
        	}else
        		app.getQueueManager().addButtonGroup(context, content);
        }
        //URL
        else if(contentType!=null && CONTENT_TYPE_URL.equalsIgnoreCase(contentType)){
        	BaseEventProcessor.openUrl(context, content); 
        }
        //Opinion
        else if(contentType!=null && CONTENT_TYPE_OPINION.equalsIgnoreCase(contentType)){
        	 //Modify app state
        	if(!app.isEditingOpinion()){
        		BaseEventProcessor.generateOpinion(app,context, content, from);
        	}else
        		app.getQueueManager().addOpinion(context, content);

        }
        //Stop app
        else if(contentType!=null && CONTENT_TYPE_STOP.equalsIgnoreCase(contentType)){
        	BaseEventProcessor.stop(app, context, content);
        }
        
    }
 
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // The deleted-messages string resource is formatted with the number of messages the
        // service reports as deleted.
        String message = getString(R.string.gcm_deleted, total);
        BaseCommonUtilities.displayMessage(context, message);
    }
 
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        BaseCommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
    }
 
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
    	Log.i(TAG, "Received recoverable error: " + errorId);
        BaseCommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
    	// Shows the error to the user, then leaves the retry decision to the base service's
    	// default behaviour.
    	return super.onRecoverableError(context, errorId);
    }
    
    /**
     * Scans the running tasks for one whose top activity is the class named MainActivity, and
     * stops at the first match.
     */
    private static boolean checkIfTheuserIsWatchingTheVideo(Context context) {
    	Log.i(TAG, "checkIfTheuserIsWatchingTheVideo()");
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE); // get all activities, a huge number

        boolean visible = false;
        for (int i =0 ;i < taskList.size();i++) {
        	ActivityManager.RunningTaskInfo taskinfo = taskList.get(i);
        	
        	ComponentName act = taskinfo.topActivity;
            
            
            Log.d(TAG,"top activity act.getClassName():" + act.getClassName());
            Log.d(TAG,"base activity act.getClassName():" + taskinfo.baseActivity.getClassName());
            
            // Class names are compared ignoring case.
            if (act.getClassName().equalsIgnoreCase("com.fendavan.es.streaming.app.MainActivity")) {
            	
                visible = true;
                break;
            }
               
        }
        
       
       
        Log.i(TAG, "found "+visible);
        return visible;
    }

}
