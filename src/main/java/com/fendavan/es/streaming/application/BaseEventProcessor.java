/*
 * Turns incoming push events into actions the user can see: a system notification that launches an
 * app, a ButtonScreen overlay for a button group, a stored opinion, or a notification that opens a
 * URL. A button group or opinion is applied only when some task's top activity is in the streaming
 * app package, the video is visible, and the BaseStreamingApplication holds neither a working
 * button group nor a working opinion, so at most one is active at a time. stop clears whichever is
 * active and tells its viewer. The String overloads parse JSON into the model object and delegate
 * to the object overloads.
 */
package com.fendavan.es.streaming.application;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.fendavan.es.common.streaminglibrary.R;
import com.fendavan.es.streaming.app.BaseStreamingApplication;
import com.fendavan.es.streaming.app.ButtonScreen;
import com.fendavan.es.streaming.app.MainActivity;
import com.fendavan.es.streaming.model.IButtonGroupViewer;
import com.fendavan.es.streaming.model.IOpinionViewer;
import com.fendavan.es.streaming.model.Opinion;
import com.fendavan.es.streaming.model.VideoButtonGroup;

import java.util.List;
import java.util.Timer;

public class BaseEventProcessor {

	/**
	 * Packages of the streaming apps whose launch intents generateNotification opens, chosen by
	 * sender name.
	 */
	private static final String COM_FENDAVAN_ES_ANDROID_STREAMING_APP = "com.fendavan.es.android.streaming.app";
	private static final String COM_FENDAVAN_ES_ANDROID_CANALSTV_APP = "com.fendavan.es.android.canalstv.app";
	private static final String COM_FENDAVAN_ES_ANDROID_MICANALX_APP = "com.fendavan.es.android.micanalx.app";
	private static final String COM_FENDAVAN_ES_ANDROID_MICANALXTV_APP = "com.fendavan.es.android.micanalxtv.app";
	private static final String COM_FENDAVAN_ES_ANDROID_ASTRO_APP = "com.fendavan.es.android.astro.app";



	/**
	 * Appended to this app's own package name to form the action set on those launch intents.
	 */
	private static final String INIT_APLICATION = ".InitAplication";
	private static final String ANDROID_INTENT_CATEGORY_LAUNCHER = "android.intent.category.LAUNCHER";
	static Timer timer;
	/**
	 * Default alarm sound URI, resolved once when the class loads.
	 */
	private static Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	static {
		// Falls back to the ringtone default and then the notification default when no alarm sound
		// is configured; the result can still be null.
		if (alarmSound == null) {
			alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			if (alarmSound == null) {
				alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		}
	}
	/**
	 * Small icon used by both notifications this class posts.
	 */
	private static int icon = R.drawable.notification;


	/**
	 * Posts notification id 0, so each call replaces the previous one. A tap opens MainActivity if
	 * it is on top of any task; otherwise it opens the launch intent of the package matched to the
	 * sender name, or of this app for any other sender.
	 */
	public static void generateNotification(Context context, String message, String name) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The message is the ticker text, and the timestamp is the moment of posting.
		Notification notification = new Notification(icon, message,
				System.currentTimeMillis());

		CharSequence contentTitle = context.getString(R.string.app_name);

		Intent notificationIntent = null;

		// The sender id selects which application is launched
		if(checkIfTheuserIsWatchingTheVideo(context)){
			// A MainActivity on top of a task takes priority over the sender-specific app,
			// whatever the name is.
			notificationIntent = new Intent(context, MainActivity.class);
		}else{

			// The literal is on the left, so a null name fails every comparison and falls through
			// to this app's own launch intent.
			if("YOUR_ESTREAMING_SENDER_ID".equalsIgnoreCase(name)){
				String packageName = context.getPackageName();
				notificationIntent = context.getPackageManager()
						.getLaunchIntentForPackage(COM_FENDAVAN_ES_ANDROID_STREAMING_APP);
				// The action is built from the current package even though the intent targets
				// another package; for package a.b it becomes a.b.InitAplication.
				notificationIntent.setAction(packageName + INIT_APLICATION);

				notificationIntent.addCategory(ANDROID_INTENT_CATEGORY_LAUNCHER);
			}else
				if("YOUR_MICANALX_SENDER_ID".equalsIgnoreCase(name)){
					String packageName = context.getPackageName();
					notificationIntent = context.getPackageManager()
							.getLaunchIntentForPackage(COM_FENDAVAN_ES_ANDROID_MICANALX_APP);
					notificationIntent.setAction(packageName + INIT_APLICATION);

					notificationIntent.addCategory(ANDROID_INTENT_CATEGORY_LAUNCHER);
				}else
					if("YOUR_ASTRO_SENDER_ID".equalsIgnoreCase(name)){
						String packageName = context.getPackageName();
						notificationIntent = context.getPackageManager()
								.getLaunchIntentForPackage(COM_FENDAVAN_ES_ANDROID_ASTRO_APP);
						notificationIntent.setAction(packageName + INIT_APLICATION);

						notificationIntent.addCategory(ANDROID_INTENT_CATEGORY_LAUNCHER);
					}else
						if("YOUR_MICANALSTV_SENDER_ID".equalsIgnoreCase(name)){
							String packageName = context.getPackageName();
							notificationIntent = context.getPackageManager()
									.getLaunchIntentForPackage(COM_FENDAVAN_ES_ANDROID_CANALSTV_APP);
							notificationIntent.setAction(packageName + INIT_APLICATION);

							notificationIntent.addCategory(ANDROID_INTENT_CATEGORY_LAUNCHER);
						}else
							if("YOUR_MICANALXTV_SENDER_ID".equalsIgnoreCase(name)){
								String packageName = context.getPackageName();
								notificationIntent = context.getPackageManager()
										.getLaunchIntentForPackage(COM_FENDAVAN_ES_ANDROID_MICANALXTV_APP);
								notificationIntent.setAction(packageName + INIT_APLICATION);

								notificationIntent.addCategory(ANDROID_INTENT_CATEGORY_LAUNCHER);
							}
			// Any other sender opens this application.
			if (notificationIntent == null) {
				notificationIntent = context.getPackageManager()
						.getLaunchIntentForPackage(context.getPackageName());
			}
		}

		// setFlags replaces any flags the launch intent already carried; with CLEAR_TOP plus
		// SINGLE_TOP, a running instance of the target activity has the activities above it
		// finished and receives this intent instead of a new instance being created.
		notificationIntent.setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 and flags 0 mean that if an equal PendingIntent is already registered,
		// that existing one is returned unchanged.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		// Fills the standard layout with the app name as title and the message as text, and
		// attaches the tap action.
		notification.setLatestEventInfo(context, contentTitle, message,
				contentIntent);
		// Auto cancel will remove the notification once the user touches it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The fallback order here is notification, alarm, ringtone, the reverse of the static
		// alarmSound lookup; a null result leaves the notification without sound.
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		if (uri == null) {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (uri == null) {
				uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
		}

		notification.sound = uri;
		// Only vibration comes from the defaults; the sound is the explicit URI chosen above.
		notification.defaults |= Notification.DEFAULT_VIBRATE ;


		// Fixed id 0, so a newer notification replaces one still shown, and it does not collide
		// with openUrl's id 1.
		notificationManager.notify(0, notification);


	}

	public static void generateButtonGroup(BaseStreamingApplication app, Context context, VideoButtonGroup btn,
			String name) {

		// A null app, context or group makes the call a no-op.
		if(app!=null && context!=null && btn!=null){
			Log.i("Streaming", "app.getWorkingButtonGroup() "+ app.getWorkingButtonGroup());
			Log.i("Streaming", "app.getWorkingOpinion() "+ app.getWorkingOpinion());
			Log.i("Streaming", "app.getVisualizationControler().isVideoVisible() "+ app.getVisualizationControler().isVideoVisible());

			// Read once here and reused in the gate below.
			final boolean viewVideo = app.getVisualizationControler().isVideoVisible();

			// Passes when any running task's top activity class is in the streaming app package.
			if(checkIfOpenAplication(context, name)){
				// If a button group or opinion is already active, or the video is hidden, the new
				// group is dropped rather than queued.
				if(app.getWorkingButtonGroup() ==null && app.getWorkingOpinion()==null && viewVideo){
					app.setWorkingButtonGroup(btn);
					app.setKeepVideoInBackground(true);
					Intent it = new Intent(context, ButtonScreen.class);
					// NEW_TASK is required because the context passed in may not be an Activity.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				}
			}
		}
	}

	public static void generateButton(BaseStreamingApplication app, Context context, String JSONBtn,
			String name) {

		Log.i("Streaming", "generateButton "+ JSONBtn);
		// Parsing happens before the gate, so the group is built even when generateButtonGroup
		// then ignores it.
		VideoButtonGroup btn = new VideoButtonGroup(JSONBtn);

		generateButtonGroup(app, context, btn, name);

	}

	private static boolean checkIfTheuserIsWatchingTheVideo(Context context) {

		Log.i("Streaming", "checkIfTheuserIsWatchingTheVideo()");
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every task the platform will report, most recent first.
		final List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);
		int i =0;
		boolean found = false;
		while( i < tasks.size()){
			final ActivityManager.RunningTaskInfo taskInfo = tasks.get(i);

			final ComponentName act = taskInfo.topActivity;
			Log.d("Streaming", "top activity act.getClassName():"+ act.getClassName());
			Log.d("Streaming", "base activity act.getClassName():"+ taskInfo.baseActivity.getClassName());

			// Matches the exact MainActivity class name, ignoring case, and only as a task's top
			// activity; a MainActivity lower in a task does not count.
			if(act.getClassName().equalsIgnoreCase("com.fendavan.es.streaming.app.MainActivity")){
				found = true;
				break;
			}
			i++;
		}

		Log.i("Streaming", "found "+ found);

		return found;
	}

	public static void generateOpinion(BaseStreamingApplication app, Context context, Opinion op,
			String name) {

		if(app!=null && context!=null && op!=null){
			Log.i("Streaming", "app.getWorkingButtonGroup() "+ app.getWorkingButtonGroup());
			Log.i("Streaming", "app.getWorkingOpinion() "+ app.getWorkingOpinion());
			Log.i("Streaming", "app.getVisualizationControler().isVideoVisible() "+ app.getVisualizationControler().isVideoVisible());

			if(checkIfOpenAplication(context, name)){
				// Same gate as generateButtonGroup, but no activity is started; the opinion is
				// only stored on the app.
				if(app.getWorkingButtonGroup() ==null && app.getWorkingOpinion()==null && app.getVisualizationControler().isVideoVisible()){
					app.setWorkingOpinion(op);
					app.setKeepVideoInBackground(true);
				}
			}
		}
	}

	public static void generateOpinion(BaseStreamingApplication app, Context context, String JSONOpinion,
			String name) {

		Log.i("Streaming", "generateOpinion "+ JSONOpinion);
		Opinion op = new Opinion(JSONOpinion);

		generateOpinion( app,  context, op, name) ;

	}

	public static void openUrl(Context context, String urlString) {



		// Tapping the notification posted below fires this VIEW intent, so the system picks an app
		// to handle the URL.
		Intent notifyIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(urlString));

		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The URL itself serves as the ticker and as the body text.
		Notification notifyDetails = new Notification(icon, urlString,
				System.currentTimeMillis());
		CharSequence contentTitle = context.getString(R.string.app_name);

		notifyIntent.setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notifyIntent, 0);
		notifyDetails.setLatestEventInfo(context, contentTitle, urlString,
				contentIntent);
		notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
		// Unlike generateNotification, there is no fallback here, so a missing notification
		// default leaves it without sound.
		notifyDetails.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		notifyDetails.defaults |= Notification.DEFAULT_VIBRATE;
		// Id 1 keeps this notification apart from generateNotification's id 0; a second URL
		// replaces the first.
		notificationManager.notify(1, notifyDetails);

	}

	private static boolean checkIfOpenAplication(Context context, String name) {
		Log.i("Streaming", "checkIfOpenAplication");
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);
		int i =0;
		// Every sender maps to the same application package
		String className = "com.fendavan.es.streaming.app";

		boolean found = false;

		if(tasks.size()>0){
			while( i < tasks.size()){
				final ActivityManager.RunningTaskInfo taskInfo = tasks.get(i);

				final ComponentName act = taskInfo.topActivity;
				Log.i("Streaming", ""+ i+ "act.getClassName():"+ act.getClassName());


				// Substring match, so a top activity of any class whose name contains the package
				// string counts, including subpackages.
				if(act.getClassName().contains(className)){
					found = true;
					break;
				}
				i++;
			}
		}
		Log.i("Streaming", "found "+ found);
		return found;
	}

	/**
	 * Requires a non-null app. Each active item is cleaned before its viewer is told, and the
	 * button group and opinion are handled independently when both are active.
	 */
	public static void stop(BaseStreamingApplication app, Context context,
			String name) {

		IButtonGroupViewer viewer  = null;
		IOpinionViewer viewerOp = null;

		if(app.getWorkingButtonGroup()!=null){
			app.cleanWorkingButtonGroup(app.getWorkingButtonGroup());
			viewer = app.getViewer();
			if(viewer !=null ){
				viewer.onButtonGroupStop();
			}
		}

		if(app.getWorkingOpinion()!=null){
			app.cleanWorkingOpinion(app.getWorkingOpinion());
			viewerOp = app.getViewerOpinion();
			if(viewerOp != null){
				viewerOp.onOpinionStop();
			}
		}

	}



}
