/*
 * Runs a streaming video screen whose playback is gated by an account flow: free viewing time,
 * then a stored user and a visualisation code that is checked again on a timer. onResume is the
 * central decision point; the alarm receivers and the CheckCode task change state in the
 * application object and then call onResume again so it can re-route to playback, the login or
 * code screens, or a stopped video. Two repeating AlarmManager alarms drive the timers, and their
 * broadcasts are delivered to receivers registered by this activity. Pending overlay content
 * (button groups, opinions) kept by the application or its queue is replayed whenever the screen
 * resumes or the video launches. Push registration with GCM and with the app server is started
 * once from onCreate.
 */
package com.fendavan.es.streaming.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.fendavan.es.android.http.HttpRequest;
import com.fendavan.es.common.http.RequestMethod;
import com.fendavan.es.common.streaminglibrary.R;
import com.fendavan.es.streaming.application.BaseEventProcessor;
import com.fendavan.es.streaming.application.QueueManager;
import com.fendavan.es.streaming.gcm.BaseServerUtilities;
import com.fendavan.es.streaming.model.ITimedObject;
import com.fendavan.es.streaming.model.Opinion;
import com.fendavan.es.streaming.model.VideoButtonGroup;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Shares most of its state through the BaseStreamingApplication object: video-hidden flag,
 * keep-in-background flag, stored user and code, the visualization controller flags and the
 * current menu.
 */
public class MainActivity extends Activity {
    private static final String EMPTY_STRING = "";
    private static final String CODED_ALARM_ACTION = "com.fendavan.es.android.streaming.app.CODED_TIME";
    private static final String FREE_ALARM_ACTION = "com.fendavan.es.android.streaming.app.FREE_TIME";
    public static final String TAG = "Streaming";
    private VideoView viewer;
    private boolean videoStarted = false;
    private ProgressDialog progDailog;
    public LinearLayout detailsLinearLayout;
    private View show;
    private View hidden;
    private View linearLayoutRoot;
    /**
     * Set in onCreate only after the Vitamio check passes; the lifecycle methods and the receivers
     * dereference it without a null check.
     */
    private BaseStreamingApplication app;
    private Animation fadeOut;
    private Animation fadeIn;
    /**
     * Static so the alarm manager is reachable from the receivers and from CheckCode; it is
     * assigned only in allowAndCheckCodedTime, so the coded receiver and CheckCode.onPostExecute
     * depend on that method having run first.
     */
    private static AlarmManager watchCodedTime;
    private PendingIntent pendingIntentCode;
    private static AlarmManager watchFreeTime;
    private PendingIntent pendingIntentFree;

    /**
     * Only cancelled here in onDestroy; the alarm itself is scheduled elsewhere, and cancelling
     * works because an equal Intent (same action) maps to the same PendingIntent.
     */
    private static final String DOWNLOAD_ALARM_ACTION = "com.fendavan.es.streaming.app.DOWNLOAD_TIME";
    private PendingIntent pendingInt;

    /**
     * Held so onDestroy can cancel an in-flight server registration; reset to null when the task
     * finishes.
     */
    private AsyncTask<Void, Void, Void> mRegisterTask;

    Context context;
    String regId;


    /**
     * Fires once the free viewing time has elapsed: it stops the repeating free alarm, marks the
     * free time as consumed and re-runs onResume, which then takes the user/code branch instead of
     * launching playback again.
     */
    private BroadcastReceiver freeWatchReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"Receive freeWatchReceiver");
            watchFreeTime.cancel(pendingIntentFree);
            app.getVisualizationControler().setFreeTimeConsumed();

            onResume();
        }
    };

    /**
     * Fires immediately after allowAndCheckCodedTime and then once per check interval, each time
     * starting a fresh CheckCode request against the server.
     */
    private BroadcastReceiver codedWatchReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"Receive codedWatchReceiver");
            new CheckCode(MainActivity.this).execute();
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole screen is built only when the Vitamio native libraries check passes; otherwise
        // none of the views, the viewer or GCM registration are set up here.
        if (LibsChecker.checkVitamioLibs(this)) {
            setContentView(R.layout.main);
            Log.d(TAG, "On create");

            // Animations
            fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            // The video must start visible, so the hidden flag is reset on every creation, before
            // the menus and layout read it.
            app = (BaseStreamingApplication) getApplication();
            app.setVideoHidden(false);
            // add overflow menu functionality
            MenuHack.addLegacyOverflowButton(getWindow());
            // view command
            show = findViewById(R.id.showLayout);
            hidden = findViewById(R.id.hiddenLayout);
            linearLayoutRoot = findViewById(R.id.linearLayoutRoot);

            // onTouch action to start the opinion window.
            linearLayoutRoot.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Opens the opinion screen only while an opinion is active; returning false
                    // leaves the touch event unconsumed so other handlers still see it.
                    if (app.getWorkingOpinion() != null) {
                        Intent intent = new Intent(MainActivity.this, OpinionScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    return false;
                }
            });

            // Binds the VideoView, sets the stream URI and shows the loading dialog; playback
            // itself only starts later, from launchVideo via onResume.
            initializeViewer();

            registerForGCM();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Explicitly finishing after the default back handling ensures the activity is destroyed,
        // which triggers the alarm and task cleanup in onDestroy.
        this.finish();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every preparation because which resource is inflated depends on
        // whether the video is currently hidden.
        menu.clear();
        if (app.isVideoHidden()) {
            getMenuInflater().inflate(R.menu.menu_main_hidden, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_main_visible, menu);
        }
        // Each item exists in only one of the two menu resources in some cases; findItem then
        // returns null and the resulting exception is swallowed so the remaining items are still
        // processed.
        try {
            menu.findItem(R.id.m_hide).setVisible(videoStarted);
        } catch (Exception e) {
        }


        try {
            menu.findItem(R.id.m_show).setVisible(videoStarted);
        } catch (Exception e) {
        }


        try {
            menu.findItem(R.id.m_opinion).setVisible(app.getWorkingOpinion() != null);
        } catch (Exception e) {
        }

        try {
            menu.findItem(R.id.m_code).setVisible(app.withAccountCheck());
        } catch (Exception e) {
        }

        try {
            menu.findItem(R.id.m_login).setVisible(app.withAccountCheck());
        } catch (Exception e) {
        }

        // The application keeps a reference to the live menu; it is cleared again in
        // onContextMenuClosed.
        app.setUsedMenu(menu);
        return true;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        app.setUsedMenu(null);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        // Handle item selection
        if (item_id == R.id.m_hide) {
            // Hiding suspends the player only while it is playing; the hidden flag then drives
            // updateLayoutView to swap the two layouts.
            if (viewer.isPlaying()) {
                viewer.suspend();
                app.setVideoHidden(true);
                updateLayoutView();
            }
        } else if (item_id == R.id.m_show) {
            // Showing re-runs initializeViewer because a suspended VideoView must get its URI
            // again before it can play.
            if (!viewer.isPlaying()) {
                app.setVideoHidden(false);
                initializeViewer();
                updateLayoutView();
            }
        } else if (item_id == R.id.m_code) {
            // Set before opening another screen so the following onPause does not pause the video.
            app.setKeepVideoInBackground(true);
            startActivity(new Intent(this, CodeActivity.class));
        } else if (item_id == R.id.m_login) {
            app.setKeepVideoInBackground(true);
            startActivity(new Intent(this, LoginActivity.class));
        } else if (item_id == R.id.m_opinion) {//USER CLICK TO GET OPINION
            if (app.getWorkingOpinion() != null) {
                app.setKeepVideoInBackground(true);
                Intent intent = new Intent(MainActivity.this, OpinionScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            // If we got here, the user's action was not recognized.
            // Invoke the superclass to handle it.
            return super.onOptionsItemSelected(item);
        }
        // Every recognised item also falls through to the superclass result rather than returning
        // true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always dismisses the loading dialog, but only pauses and swaps to the hidden layout if the
     * video was started, so repeated calls are harmless.
     */
    private void shutdownVideo() {
        if (progDailog != null) {
            progDailog.dismiss();
        }
        if (videoStarted) {
            Log.d(TAG, "shutdownVideo");
            viewer.pause();
            show.setVisibility(View.GONE);
            hidden.setVisibility(View.VISIBLE);
            show.startAnimation(fadeOut);
            hidden.startAnimation(fadeIn);
            videoStarted = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending server registration so it does not outlive the activity.
        if (mRegisterTask != null)
            mRegisterTask.cancel(true);

        Intent download = new Intent(DOWNLOAD_ALARM_ACTION);
        // FLAG_UPDATE_CURRENT returns the existing PendingIntent for this action (or creates one),
        // which is what AlarmManager.cancel matches against.
        pendingInt = PendingIntent.getBroadcast(this, 0, download, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingInt);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback continues while a child screen such as the code, login or opinion screen is in
        // front; otherwise it pauses.
        if (!app.isKeepVideoInBackground()) {
            viewer.pause();
        }

        // Cleared on every pause; onResume only replays living content that was set again while
        // the activity was in the background.
        app.setLivingContent(null);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();
        // Decision order when accounts are checked: free time left, then launch and arm the free
        // timer; otherwise no user, then the login screen unless that step was already passed;
        // user but no code, then the code screen unless that step was passed; valid code, then
        // launch and arm the periodic code check. A passed step with nothing stored stops the
        // video.
        if (app.withAccountCheck()) {
            if (!app.getVisualizationControler().isFreeTimeConsumed()) {
                launchVideo();
                allowAndCheckFreeTime();
            } else {
                if (!app.hasUser()) {
                    if (!app.getVisualizationControler().isUserCreationPassed()) {
                        startActivity(new Intent(this, LoginActivity.class));
                    } else {
                        shutdownVideo();
                    }
                } else {
                    if (!app.hasVisualisationCode()) {
                        if (!app.getVisualizationControler().isCodeRequestPassed()) {
                            startActivity(new Intent(this, CodeActivity.class));
                        } else {
                            shutdownVideo();
                        }
                    } else {
                        launchVideo();
                        allowAndCheckCodedTime();
                    }
                }
            }
        } else {
            // Without account checks, playback resumes only if the video layout is currently
            // shown, so a user-hidden video stays hidden.
            if (show.getVisibility() != View.GONE) {
                launchVideo();
            }
        }
        // Re-creates the overlay that was live when the screen was left; only VideoButtonGroup and
        // Opinion instances are handled, other types are ignored.
        if (app.getLivingContent() != null) {
            Object living = app.getLivingContent();
            if (living instanceof VideoButtonGroup)
                BaseEventProcessor.generateButtonGroup(app, MainActivity.this, (VideoButtonGroup) living, MainActivity.this.getPackageName());
            else if (living instanceof Opinion)
                BaseEventProcessor.generateOpinion(app, MainActivity.this, (Opinion) living, MainActivity.this.getPackageName());
        }
    }

    private void processSuccess() {
        app.getVisualizationControler().setHasValidCode(true);
    }

    private void allowAndCheckFreeTime() {
        Log.d(TAG, "allowAndCheckFreeTime");
        // the alarm fires when the free watching time is over
        watchFreeTime = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(FREE_ALARM_ACTION);
        // FLAG_CANCEL_CURRENT discards any earlier free-time PendingIntent, so only the alarm
        // armed by this call can deliver.
        pendingIntentFree = PendingIntent.getBroadcast(this, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Converts minutes to milliseconds through a string round trip; for example a free watch
        // of 5 minutes gives "300000" and so 300000 ms.
        long intervalsFreeWatch = Long.parseLong(EMPTY_STRING + (app.getFreeWatch() * 60 * 1000));
        IntentFilter filter;

        filter = new IntentFilter(FREE_ALARM_ACTION);

        registerReceiver(freeWatchReceiver, filter);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first alarm is set one full interval from now, e.g. 300000 ms later for 5 minutes;
        // the cast to int is needed by Calendar.add.
        calendar.add(Calendar.MILLISECOND, (int) intervalsFreeWatch);
        // Type 0 is RTC_WAKEUP, a wall-clock alarm that wakes the device; the repeat is stopped by
        // the receiver on its first delivery.
        watchFreeTime.setRepeating(0, calendar.getTimeInMillis(), intervalsFreeWatch, pendingIntentFree);

    }

    private void allowAndCheckCodedTime() {
        Log.d(TAG, "allowAndCheckCodedTime");
        // the alarm checks the visualisation code now and then every check interval (hours)
        watchCodedTime = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(CODED_ALARM_ACTION);
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent, so scheduling again replaces the
        // previous coded alarm instead of adding another.
        pendingIntentCode = PendingIntent.getBroadcast(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Hours to milliseconds through a string round trip; a check interval of 2 hours gives 2 *
        // 60 * 60 * 1000 = 7200000 ms.
        int checkInterval = Integer.parseInt(EMPTY_STRING + (app.getCheckInterval() * 60 * 60 * 1000));
        IntentFilter filter;

        filter = new IntentFilter(CODED_ALARM_ACTION);

        registerReceiver(codedWatchReceiver, filter);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Adding zero keeps the trigger at now, so the code is verified as soon as playback starts
        // and then every interval.
        calendar.add(Calendar.MILLISECOND, 0);
        watchCodedTime.setRepeating(0, calendar.getTimeInMillis(), checkInterval, pendingIntentCode);

    }

    /**
     * Drives both layouts from the application's hidden flag and fades in whichever becomes
     * visible while the other fades out.
     */
    private void updateLayoutView() {
        Log.d(TAG, "updateLayoutView " + app.isVideoHidden());
        show.setVisibility(app.isVideoHidden() ? View.GONE : View.VISIBLE);
        hidden.setVisibility(app.isVideoHidden() ? View.VISIBLE : View.GONE);

        if (app.isVideoHidden()) {
            show.startAnimation(fadeOut);
            hidden.startAnimation(fadeIn);
        } else {
            hidden.startAnimation(fadeOut);
            show.startAnimation(fadeIn);
        }

    }

    /**
     * Brings the video layout back if it was gone, starts playback and marks the video as started,
     * which enables the hide/show menu items.
     */
    private void launchVideo() {
        if (show.getVisibility() == View.GONE) {
            show.setVisibility(View.VISIBLE);
            hidden.setVisibility(View.GONE);
            show.startAnimation(fadeIn);
            hidden.startAnimation(fadeOut);
        }
        viewer.start();
        videoStarted = true;

        final VideoView fmyVideoView = viewer;
        // The loading dialog from initializeViewer is dismissed once the stream is prepared, or in
        // the error listener below.
        viewer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progDailog.dismiss();
                fmyVideoView.requestFocus();
            }
        });

        // On a playback error the video is marked as not started, so shutdownVideo will skip its
        // pause and the hide/show items disappear.
        viewer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("Dbg", "OnErrorListener: onError: " + what + ", " + extra);
                progDailog.dismiss();
                videoStarted = false;
                return false;
            }

        });

        QueueManager qm = app.getQueueManager();
        // Replays the queued overlay only if it still has remaining display time; content whose
        // time has run out is not shown again.
        if (qm.hasPendingContent()) {
            // show the pending content again if it still has remaining time
            ITimedObject lastContentShow = qm.getPendingContent();
            if (lastContentShow != null && lastContentShow.getRemaindingTime() > 0) {
                if (lastContentShow instanceof VideoButtonGroup)
                    BaseEventProcessor.generateButtonGroup(app, MainActivity.this, (VideoButtonGroup) lastContentShow, MainActivity.this.getPackageName());
                else if (lastContentShow instanceof Opinion)
                    BaseEventProcessor.generateOpinion(app, MainActivity.this, (Opinion) lastContentShow, MainActivity.this.getPackageName());
            }
        }
    }

    /**
     * Must run before launchVideo or shutdownVideo, which use the viewer and the progress dialog
     * it creates.
     */
    private void initializeViewer() {
        viewer = (VideoView) findViewById(R.id.videoView);

        viewer.setZOrderOnTop(false);
        System.out.print("STREAMING: " + app.getVideoUrl());
        String uriStr = app.getVideoUrl();
        viewer.setVideoURI(Uri.parse(uriStr));
        viewer.requestFocus();
        // An indeterminate progress dialog, dismissed when the stream is prepared, fails, or
        // shutdownVideo runs.
        progDailog = ProgressDialog.show(this, getString(R.string.please_wait),
                getString(R.string.loading_video), true);

    }


    /**
     * checkDevice and checkManifest validate GCM support and the manifest setup before any
     * registration call is made.
     */
    private void registerForGCM() {
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        String regId = GCMRegistrar.getRegistrationId(this);

        // An empty registration id means the device has never registered with GCM, so registration
        // starts with the configured sender id.
        if (regId.equals("")) {
            // Automatically registers application on startup.
            String senderId = ConfigGateway.config.getSenderId();
            GCMRegistrar.register(this, senderId);
        } else {
            // Device is already registered on GCM, check server.
            if (GCMRegistrar.isRegisteredOnServer(this)) {
                // Skips registration.
                System.out.println("");

            } else {
                // Try to register again, but not in the UI thread.
                // It's also necessary to cancel the thread onDestroy(),
                // hence the use of AsyncTask instead of a raw thread.
                final MainActivity activity = this;
                // The app-server registration runs off the UI thread as an AsyncTask so it can be
                // cancelled in onDestroy.
                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        boolean registered =
                                BaseServerUtilities.register(app, activity,
                                        regId);
                        // Registration with the app server failed, so
                        // unregister the device from GCM.
                        if (!registered) {
                            // Unregistering from GCM after a failed server registration means the
                            // next start sees an empty id and begins the whole registration again.
                            GCMRegistrar.unregister(activity);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Cleared on completion so onDestroy does not try to cancel a finished
                        // task.
                        mRegisterTask = null;
                    }

                };
                mRegisterTask.execute(null, null, null);
            }
        }
    }

    /**
     * AsyncTask that checks the visualisation code against the server.
     */

    class CheckCode extends AsyncTask<Void, String, Void> {

        /**
         * JSON field names and the endpoint path shared with the server; the request body is a
         * single "json" parameter holding the user, password and code.
         */
        private static final String JSON_PAGE = "caduca/codigo.json";
        private static final String USER = "identificador";
        private static final String PASSWORD = "clave";
        private static final String CONTENT = "json";
        private static final String CODE = "codigo";
        private static final String RESULT = "resultado";
        private static final String MESSAGE = "mensaje";

        /**
         * Set by doInBackground and read in onPostExecute on the UI thread; null means the check
         * ended without an error.
         */
        private Exception error = null;
        private BaseStreamingApplication app;

        /**
         * Takes its application from the given activity, but the result handling also acts on the
         * enclosing MainActivity's alarm and views.
         */
        public CheckCode(Activity act) {
            app = (BaseStreamingApplication) act.getApplication();
        }

        @Override
        protected Void doInBackground(Void... params) {
            //HTTP REQUEST and parse the response.
            String url = app.getDefaultWsUrl() + JSON_PAGE;
            // The URL is the application's default web service base plus JSON_PAGE, so the base is
            // expected to end with a separator.
            HttpRequest req = new HttpRequest(url);
            try {
                JSONObject jo = new JSONObject();
                // Any failure here, including a missing stored user, is caught below and treated
                // like a communication error.
                jo.accumulate(USER, app.getStoredUser().getName());
                jo.accumulate(PASSWORD, app.getStoredUser().getPassword());
                jo.accumulate(CODE, app.getVisualisationCode());
                req.addParam(CONTENT, jo.toString());
                req.execute(RequestMethod.POST);
                // A 404 is turned into an exception carrying the URL; other status codes fall
                // through to response parsing.
                if (req.getResponseCode() == java.net.HttpURLConnection.HTTP_NOT_FOUND)
                    throw new Exception(getString(R.string.wrong_url) + " : " + url);

                String response = req.getResponse();
                processResponse(response);
            } catch (Exception e) {
                error = e;
            }

            return null;
        }

        //SUCCESS => resultado = 0
        //INVALID CODE => resultado = 6
        private void processResponse(String response) throws Exception {
            // Only resultado 0 (valid) and 6 (invalid code) are acted on; any other value leaves
            // the code state unchanged and reports no error.
            JSONObject responseJson = new JSONObject(response);

            int resultado = responseJson.getInt(RESULT);

            // For example {"resultado":6,"mensaje":"..."} raises a ValidationCodeException with
            // that message, shown in onPostExecute.
            switch (resultado) {
                case 0:
                    processSuccess();
                    break;
                case 6:
                    throw new ValidationCodeException(responseJson.getString(MESSAGE));
                default:
                    break;
            }

        }

        protected void onPostExecute(Void a) {
            // Any error, whether an invalid code, a network failure or bad JSON, revokes the code
            // the same way; only the toast text differs.
            if (error != null) {
                if (error instanceof ValidationCodeException) {
                    Toast.makeText(MainActivity.this, getString(R.string.invalid_visualization_code) + " : " + error.getMessage(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.communication_error) + " : " + error.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
                // Resetting both flags and clearing the stored code makes the next onResume route
                // the user back to the code screen.
                app.getVisualizationControler().setHasValidCode(false);
                app.getVisualizationControler().setCodeRequestPassed(false);
                app.cleanVisualisationCode();

                //The code is not valid...
                watchCodedTime.cancel(pendingIntentCode);
                // Cancelling the PendingIntent as well as the alarm stops further checks until
                // allowAndCheckCodedTime creates a new one.
                pendingIntentCode.cancel();
                shutdownVideo();
                // Calling onResume directly re-runs the access decision with the cleared code.
                onResume();
            }
        }

    }

    /**
     * Marks a response whose resultado is 6, letting onPostExecute choose the invalid-code message
     * over the generic communication error.
     */
    class ValidationCodeException extends Exception {
        private static final long serialVersionUID = -8701235752303521926L;

        public ValidationCodeException(String message) {
            super(message);
        }

    }
}
