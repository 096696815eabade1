/*
 * Holds application-wide state shared by the streaming app's screens and its messaging service.
 * Settings that must survive restarts are saved through ApplicationPreferences: the visualisation
 * code, free-watch minutes, ticket validity and check interval in hours, and the user name and
 * password. Numeric settings are stored as strings and parsed back when read. Transient UI state
 * lives in fields: the editing flag, the working opinion and button group, the viewers, the menu
 * and the vote limit. QueueManager and VisualizationControler are created on first use, and a
 * background thread clears the working opinion when its remaining time runs out.
 */
package com.fendavan.es.streaming.app;

import android.util.Log;
import android.view.Menu;

import com.fendavan.es.android.application.ApplicationPreferences;
import com.fendavan.es.android.application.FendavanApplication;
import com.fendavan.es.streaming.application.IAppPropertiesKey;
import com.fendavan.es.streaming.application.QueueManager;
import com.fendavan.es.streaming.model.IButtonGroupViewer;
import com.fendavan.es.streaming.model.IOpinionViewer;
import com.fendavan.es.streaming.model.IUser;
import com.fendavan.es.streaming.model.Opinion;
import com.fendavan.es.streaming.model.VideoButtonGroup;
import com.fendavan.es.streaming.model.VisualizationControler;

public class BaseStreamingApplication extends FendavanApplication  implements IAppPropertiesKey{

	public static final String TAG = "Streaming";
	private boolean videoHidden;
	private boolean keepVideoInBackground;
	private Menu usedMenu;
	
	/**
	 * BaseGCM reads this flag to decide whether incoming buttons and opinions are queued instead
	 * of being shown at once.
	 */
	private boolean editingOpinion;
	
	private Opinion workingOpinion;

	private QueueManager queueManager ;

	private VideoButtonGroup workingButtonGroup;
	
	private IButtonGroupViewer viewer;
	private IOpinionViewer viewerOpinion;
	
	 private int maxVotes;
	
	private String legalText;

	private VisualizationControler visualizationControler;
	
	/**
	 * Preference keys under which the persisted settings below are saved and deleted.
	 */
	private static final String PREFERENCE_VISUALISATION_CODE = "code";
	
	private static final String PREFERENCE_FREE_WATCH_MN = "free_mn";
	private static final String PREFERENCE_TICKET_VALIDITY_H = "ticket_validity";
	private static final String PREFERENCE_CHECK_INTERVAL_H = "check_interval";
	
	private static final String PREFERENCE_USER = "user";
	private static final String PREFERENCE_PASSWORD = "password";

	/**
	 * Used as the default when reading string preferences, so a setting that was never saved reads
	 * as empty rather than null.
	 */
	private static final String EMPTY_STRING = "";
	
	/**
	 * The thread currently timing the working opinion; setWorkingOpinion stops it and replaces it.
	 */
	private OpinionManager killer;
	
	private Object livingContent;
	
	public void setVisualisationCode(String code){
		 ApplicationPreferences.getInstance().save(PREFERENCE_VISUALISATION_CODE, code);
	 }
	 
	 public void cleanVisualisationCode(){
		 ApplicationPreferences.getInstance().delete(PREFERENCE_VISUALISATION_CODE);
	 }
	 
	 public String getVisualisationCode(){
		 return ApplicationPreferences.getInstance().getPreferences().getString(PREFERENCE_VISUALISATION_CODE, EMPTY_STRING);
	 }
	 
	 public boolean hasVisualisationCode(){
		 String code = getVisualisationCode();
		 // A code made only of whitespace counts as absent.
		 boolean result = code != null && code.trim().length() > 0;
		 Log.d(TAG, "hasVisualisationCode() "+result);
		 return  result;
	 }
	 
	 public void setFreeWatch(int minutes){
	 	// Numbers are saved as strings; the matching getters parse them back with
	 	// Integer.parseInt.
	 	ApplicationPreferences.getInstance().save(PREFERENCE_FREE_WATCH_MN, minutes+"");
	 }
	  
	 public void setTicketValidity(int hours){
		ApplicationPreferences.getInstance().save(PREFERENCE_TICKET_VALIDITY_H, hours+"");
	 }
	 
	 public void setCheckInterval(int hours){
		ApplicationPreferences.getInstance().save(PREFERENCE_CHECK_INTERVAL_H, hours+"");
	 }
	 
	 public void cleanFreeWatch(){
		 ApplicationPreferences.getInstance().delete(PREFERENCE_FREE_WATCH_MN);
	 }
	 
	 public void cleanTicketValidity(){
		 ApplicationPreferences.getInstance().delete(PREFERENCE_TICKET_VALIDITY_H);
	 }
	 
	 public void cleanCheckInterval(){
		 ApplicationPreferences.getInstance().delete(PREFERENCE_CHECK_INTERVAL_H);
	 }
	 
	 public int getFreeWatch(){
		 // When nothing has been saved, the value under the default.free.mn application property
		 // is used. A non-numeric or absent value makes parseInt throw NumberFormatException, and
		 // the same applies to the two getters below.
		 return Integer.parseInt(ApplicationPreferences.getInstance().getPreferences().getString(PREFERENCE_FREE_WATCH_MN,getProperties().getProperty("default.free.mn")));
	 }
	 
	 public int getTicketValidity(){
		 return Integer.parseInt(ApplicationPreferences.getInstance().getPreferences().getString(PREFERENCE_TICKET_VALIDITY_H,getProperties().getProperty("default.ticket.validity.h")));
	 }
	 
	 public int getCheckInterval(){
		 return Integer.parseInt(ApplicationPreferences.getInstance().getPreferences().getString(PREFERENCE_CHECK_INTERVAL_H,getProperties().getProperty("default.check.interval.h")));
	 }
	 
	 /**
	  * The name and password are saved under separate keys; cleanUser removes both of them.
	  */
	 public void setUser(String user, String password){
		 ApplicationPreferences.getInstance().save(PREFERENCE_USER,user);
		 ApplicationPreferences.getInstance().save(PREFERENCE_PASSWORD,password);
	 }
	 
	 public void cleanUser(){
		 ApplicationPreferences.getInstance().delete(PREFERENCE_USER);
		 ApplicationPreferences.getInstance().delete(PREFERENCE_PASSWORD);
	 }
	 
	 public boolean hasUser(){
		 IUser iu = getStoredUser();
		 
		 // True only when both the name and the password contain non-blank text; because unset
		 // values read as empty, a user that was never saved gives false.
		 boolean result = iu.getPassword()!=null&&iu.getName()!=null&&iu.getPassword().trim().length() > 0&&iu.getName().trim().length() > 0;
		 Log.d(TAG, "hasUser() "+result);
		 return  result;
	 }
	 
	public IUser getStoredUser(){
		// The returned object reads the preferences on every call, so later calls to setUser or
		// cleanUser are reflected in it.
		return new IUser(){
			@Override
			public String getName() {
				return ApplicationPreferences.getInstance().getPreferences().getString(PREFERENCE_USER, EMPTY_STRING);
			}

			@Override
			public String getPassword() {
				return ApplicationPreferences.getInstance().getPreferences().getString(PREFERENCE_PASSWORD, EMPTY_STRING);
			}
		};
	}

	
	  public int getWelcomePageVisibility(){
		  String welcomeProperty = getProperties().getProperty(WELCOME_PAGE_VISIBILITY);
		  // Falls back to 2000 when the property is missing or not an integer, because parseInt
		  // then throws NumberFormatException, which is caught; for example, "abc" yields 2000.
		  int time = 2000;
		  try{
			  time = Integer.parseInt(welcomeProperty);
		  }catch (NumberFormatException e) {
			e.printStackTrace();
		  }
		
		  return time;
	  }


	/**
	 * Database sizing hooks return fixed zeros in this application.
	 */
	@Override
	public int getBulkInsertMaxSize() {
		return 0;
	}

	@Override
	public int getJSONRowSizeValue() {
		return 0;
	}

	@Override
	public int getRecordLimit() {
		return 0;
	}
	 
	@Override
	public String getLoggedUserName() {
	
		return getStoredUser().getName();
	}

	/**
	 * The argument is ignored, and the same holds for the password setter below; both values
	 * always come from getStoredUser.
	 */
	@Override
	public void setLoggedUserName(String loggedUserName) {
		
		
	}

	@Override
	public String getLoggedUserPassword() {
		
		return getStoredUser().getPassword();
	}

	@Override
	public void setLoggedUserPassword(String loggedUserPassword) {
		

	}

	/**
	 * Version getters return null, isDbUpdateRequired and isDbUpdateDone always return true, and
	 * the matching setters ignore their input.
	 */
	@Override
	public String getCurrentDataBaseVersion() {
		
		return null;
	}

	@Override
	public void setCurrentDataBaseVersion(String dataBaseVersion) {

	}

	@Override
	public String getTargetDataBaseVersion() {

		return null;
	}

	@Override
	public boolean isDbUpdateRequired() {
		
		return true;
	}

	@Override
	public void setDbUpdateRequired(boolean dbUpdateRequired) {

	}

	@Override
	public boolean isDbUpdateDone() {
		
		return true;
	}

	@Override
	public void setDbUpdateDone(boolean dbUpdateDone) {
		
		
	}

	public VideoButtonGroup getWorkingButtonGroup() {
		Log.i(TAG, "getWorkingButtonGroup() "+workingButtonGroup);
		return workingButtonGroup;
	}

	public void cleanWorkingButtonGroup(VideoButtonGroup bg) {
		// Identity check: the group is cleared, and removed from the queue manager, only when bg
		// is the current working instance; any other group leaves everything untouched.
		if(bg == workingButtonGroup){
			workingButtonGroup = null;
			getQueueManager().clean(bg);
		}
		
	}
	
	public void setWorkingButtonGroup(VideoButtonGroup workingButtonGroup) {
		Log.i(TAG, "setWorkingButtonGroup() "+workingButtonGroup);
		this.workingButtonGroup = workingButtonGroup;
	}

	public boolean isVideoHidden() {
		return videoHidden;
	}

	public void setVideoHidden(boolean videoHidden) {
		this.videoHidden = videoHidden;
	}

	public boolean isKeepVideoInBackground() {
		return keepVideoInBackground;
	}

	public void setKeepVideoInBackground(boolean keepVideoInBackground) {
		this.keepVideoInBackground = keepVideoInBackground;
	}

	public VisualizationControler getVisualizationControler() {
		// Created on first request, and linked back to this application through setAplication.
		if(visualizationControler==null){
			setVisualizationControler(new VisualizationControler());
		}
		return visualizationControler;
	}

	private void setVisualizationControler(
			VisualizationControler visualizationControler) {
		this.visualizationControler = visualizationControler;
		this.visualizationControler.setAplication(this);
	}

	public String getVideoUrl(){
		return getProperties().getProperty(VIDEO_URL);
	}

	public boolean withConfigDonwload(){
		// Boolean.parseBoolean is true only for "true" in any letter case, so a missing property
		// means false; withAccountCheck reads account_check the same way.
		return Boolean.parseBoolean(getProperties().getProperty(WITH_CONFIG_DOWNLOADABLE));
	}
	
	public boolean withAccountCheck(){
		boolean result = Boolean.parseBoolean(getProperties().getProperty("account_check"));
		return result;
	}
	
	public Opinion getWorkingOpinion() {
		return workingOpinion;
	}

	/**
	 * Interrupts the previous timer thread and waits for it to end, so it cannot clear an opinion
	 * set after it. If the thread has already finished, both calls return at once.
	 */
	private void killTheKiller(){
		if(killer!=null){
			try {
				Log.i(TAG, "opinion killer killed");
				killer.interrupt();
				killer.join();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setWorkingOpinion(Opinion workingOpinion) {

		// The old timer is stopped before the field changes, whether the new value is null or a
		// new opinion.
		killTheKiller();
		if( workingOpinion == null ){
			this.workingOpinion = null;
		}else{
			this.workingOpinion = workingOpinion;
			// A fresh thread is started for each non-null opinion, timed by that opinion's
			// remaining time.
			killer = new OpinionManager();
			killer.start();
		}
	}

	// Clears the working opinion once its remaining time has elapsed
	class OpinionManager extends Thread{
		public OpinionManager(){
			
		}
		
		@Override
		public void run() {
			try {
				// Reads workingOpinion when the thread runs and sleeps for that many milliseconds.
				// An interrupt during the sleep ends the thread without clearing the field.
				sleep(workingOpinion.getRemaindingTime());
				Log.i(TAG, "opinion killer pass");
				workingOpinion = null;
			} catch (InterruptedException e) {
				
			}
		}
	}
	

	public Menu getUsedMenu() {
		return usedMenu;
	}

	public void setUsedMenu(Menu usedMenu) {
		this.usedMenu = usedMenu;
	}

	public boolean isEditingOpinion() {
		return editingOpinion;
	}

	public void setEditingOpinion(boolean editingOpinion) {
		this.editingOpinion = editingOpinion;
	}

	/**
	 * Created on the first call and bound to this application; later calls return the same
	 * instance.
	 */
	public QueueManager getQueueManager() {
		
		if(queueManager==null)
			queueManager = new QueueManager(this);
		
		return queueManager;
	}

	public String getLegalText() {
		return legalText;
	}

	public void setLegalText(String legalText) {
		this.legalText = legalText;
	}

	public int getMaxVotes() {
		return maxVotes;
	}

	public void setMaxVotes(int maxVotes) {
		this.maxVotes = maxVotes;
	}

	public IButtonGroupViewer getViewer() {
		return viewer;
	}

	public void setViewer(IButtonGroupViewer viewer) {
		this.viewer = viewer;
	}

	public IOpinionViewer getViewerOpinion() {
		return viewerOpinion;
	}

	public void setViewerOpinion(IOpinionViewer viewerOpinion) {
		this.viewerOpinion = viewerOpinion;
	}

	public void cleanWorkingOpinion(Opinion bg) {
		// Identity check, as for button groups: only the current working opinion is cleared and
		// removed from the queue manager.
		if( bg == workingOpinion ){
			workingOpinion = null;
			getQueueManager().clean(bg);
		}
		
	}
	
	
	/**
	 * Buttons are shown by default until setShowButtons turns them off.
	 */
	private boolean showButtons = true;

	public Object getLivingContent() {
		return livingContent;
	}

	public void setLivingContent(Object livingContent) {
		this.livingContent = livingContent;
	}

	public boolean isShowButtons() {
		return showButtons;
	}

	public void setShowButtons(boolean showButtons) {
		this.showButtons = showButtons;
	}


}
