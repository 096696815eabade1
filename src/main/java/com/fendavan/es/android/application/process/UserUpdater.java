/*
 * Sends or fetches user data through the communication loaders and passes any non-empty response
 * table to a database adapter's processUserInsertOrUpdate, turning its boolean into a result
 * value. The upload path returns OK or ERROR, while the download paths return NEW_USER_DOWNLOADED
 * only when the adapter reports an insert. A null or empty response skips the adapter and yields
 * null in every method, so callers must handle a null result. The five-argument process passes
 * completeDownload as false to the six-argument one.
 */
package com.fendavan.es.android.application.process;

import android.app.Activity;

import com.fendavan.es.android.application.activity.CheckUserResult;
import com.fendavan.es.android.application.activity.UploadUserResult;
import com.fendavan.es.android.communication.UserDownLoader;
import com.fendavan.es.android.communication.UserUpLoader;
import com.fendavan.es.android.db.IUploadUserAdapter;
import com.fendavan.es.android.db.IUserAdapter;

import java.util.Hashtable;

import org.json.JSONArray;

public class UserUpdater
{  
  public static UploadUserResult uploadUser(Activity currentActivity, IUploadUserAdapter ua, JSONArray content) throws Exception
  {  
    UploadUserResult result = null;
    UserUpLoader uu = new UserUpLoader(currentActivity, content);
    Hashtable<String, String> response = uu.uploadUser();
    
     // With a null or empty response the adapter is never called and result stays null rather than
     // ERROR.
     if (response != null && response.size() > 0)
     {
       boolean inserted = ua.processUserInsertOrUpdate(response);
       if(inserted)
       {
         result = UploadUserResult.OK;
       }
       else
       {
         result = UploadUserResult.ERROR;
       }
     }
    
    return result;
  }
  
	/**
	 * Realiza la busqueda de nuevos registros de usuario
	 * 
	 * @param requestLocation
	 * @param currentActivity
	 * @return
	 * @throws Exception
	 */
	public static CheckUserResult process(
			UserUpdateRequestLocation requestLocation,
			Activity currentActivity,
      IUserAdapter ua)
		throws Exception
	{
		CheckUserResult newUserInserted = null;
		// This loader gets no user, password or complete-download setting, unlike the overload
		// that takes credentials.
		UserDownLoader uc = new UserDownLoader(currentActivity, requestLocation);
		boolean inserted;
		Hashtable<String, String> response = uc.checkUser();
    if (response != null && response.size() > 0)
    {
      inserted = ua.processUserInsertOrUpdate(response);
      
      if(inserted)
      {
        newUserInserted = CheckUserResult.NEW_USER_DOWNLOADED;
      }
    }
		return newUserInserted;
	}
	
	public static CheckUserResult process(
			UserUpdateRequestLocation requestLocation,
			String username,
			String password,
			Activity currentActivity,
      IUserAdapter ua)
	throws Exception
  {
    return process (requestLocation, username, password,currentActivity, ua, false);
  }
	
	/**
	 * Realiza la busqueda de nuevos registros de usuario
	 * 
	 * @param requestLocation
	 * @param currentActivity
	 * @return
	 * @throws Exception
	 */
	public static CheckUserResult process(
			UserUpdateRequestLocation requestLocation,
			String username,
			String password,
			Activity currentActivity,
      IUserAdapter ua,
      boolean completeDownload)
		throws Exception
	{
		CheckUserResult newUserInserted = null;
		UserDownLoader uc = new UserDownLoader(currentActivity, requestLocation);
		// User, password and the complete-download flag are set before checkUser so that the
		// request made in that call carries them.
		uc.setPassword(password);
		uc.setUser(username);
		uc.setCompleteDownload(completeDownload);
		boolean inserted;
		Hashtable<String, String> response = uc.checkUser();
    if (response != null && response.size() > 0)
    {
      inserted = ua.processUserInsertOrUpdate(response);
      
      if(inserted)
      {
        // A false from the adapter also leaves null, so the caller cannot tell "no data" from "not
        // inserted".
        newUserInserted = CheckUserResult.NEW_USER_DOWNLOADED;
      }
    }
		return newUserInserted;
	}
}
