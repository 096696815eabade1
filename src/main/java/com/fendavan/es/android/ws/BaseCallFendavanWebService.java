/*
 * Base activity for screens that call the web service. It holds the remote and local service
 * addresses, the partial-sync flag and the Spanish user-facing texts. It checks connectivity
 * through OnLineHelper using the system ConnectivityManager. It shows alert dialogs whose one
 * button closes the screen, and it renders Unix-second timestamps as text.
 */
package com.fendavan.es.android.ws;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.fendavan.es.android.communication.CommunicationProcessException;
import com.fendavan.es.android.communication.helper.OnLineHelper;
import com.fendavan.es.common.db.ISavableSyncConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseCallFendavanWebService extends Activity  implements ISavableSyncConfig{
	public static final String TEXT_ACEPTAR = "Aceptar";
	public static final String TEXT_CANCELAR = "Cancelar";
	public static final String TEXT_ELIMINAR = "Eliminar";
	public static final String TEXT_ERROR = "Error : ";
	// Progress messages
	public static final String TEXT_ESPERE_CANCELANDO_PROCESO = "Espere, cancelando proceso...";
	public static final String TEXT_FAVOR_COMPRUEBE_3G_O_WI_FI = "Ahora mismo no puede sincronizar los datos.\nPor favor, compruebe que tiene señal 3G o WiFi y vuelva a intentar...";
	public static final String TEXT_SIN_CONEXION_A_INTERNET = "SIN CONEXION A INTERNET";
	public static final String TEXT_FINALIZANDO = "Finalizando...";
	public static final String TEXT_RECUPERANDO_DATOS_DEL_SERVIDOR_CENTRAL = "Recuperando datos del servidor central...";
	public static final String TEXT_PROCESANDO_LA_INFORMACION = "Procesando la información...";
	public static final String TEXT_INSERTANDO_LOS_NUEVOS_REGISTROS = "Insertando los nuevos registros...";
	public static final String TEXT_UPLOADED_INFORMATION = "Informaciones sincronizadas";
	public static final String EMPTY_STRING = "";
	/**
	 * The pattern gives day/month/year with 24-hour time, formatted in the device's default time
	 * zone.
	 */
	private static final SimpleDateFormat TimeFormateur = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	private String wsUrl;
	/**
	 * Defaults to false, so a complete sync is done until setPartialSync(true) is called.
	 */
	private boolean partialSync;
	
	/**
	 * Sets the WebService access
	 */
	public void setWsUrl(String url) {
		this.wsUrl = url;
	}
	
	/**
	 * Gets the WebService access
	 */
	public String getWsUrl() {
		return this.wsUrl;
	}
	
	/**
	 * Determines if a partial or a complete sync must be done.
	 * @return TRUE if a partial sync must be done, or FALSE otherwise
	 */
	public boolean isPartialSync(){
		return this.partialSync;
	}
	
	/**
	 * Sets the partial sync property, which controls the data transfer behavior
	 * @param partialSync
	 */
	public void setPartialSync(boolean partialSync){
		this.partialSync=partialSync;
	}
	
	public boolean isOnline() {
		// This uses the activity's own context, so it works only once the activity has been
		// created.
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		return OnLineHelper.isOnline(cm);
	}
	
	public void alertNotOnline() {		
		// The only button is a negative one, and pressing it dismisses the dialog and finishes the
		// activity, so the user cannot stay on the screen while offline.
		new AlertDialog.Builder(this)
		.setTitle(TEXT_SIN_CONEXION_A_INTERNET)
		.setMessage(TEXT_FAVOR_COMPRUEBE_3G_O_WI_FI)
		.setNegativeButton(TEXT_CANCELAR, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// finish() closes the whole activity, not just the dialog.
				finish();
			}
		}).create().show();
	}	

	public void alertOnProcessError(CommunicationProcessException cpe) {
		new AlertDialog.Builder(this)
		.setTitle(TEXT_ERROR + cpe.getErrorCode())
		.setMessage(cpe.getMessage())
		.setNegativeButton(TEXT_CANCELAR, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).create().show();
	}

		
	public static String UnixTimeStampToDateTime(String unixTimeStamp) {
        // The input is seconds since the epoch as decimal text. Non-numeric or null text makes
        // Long.parseLong throw NumberFormatException.
        long tiemstamp = Long.parseLong(unixTimeStamp);
        // The value is multiplied by 1000 because Date takes milliseconds. For example, "86400"
        // gives 86400000 ms, which in UTC formats as "02/01/1970 00:00:00".
        return TimeFormateur.format(new Date(tiemstamp * 1000L));
	}

	private String wsLocalUrl;
	public String getWsLocalUrl() {
		return wsLocalUrl;
	}

	public void setWsLocalUrl(String wsLocalUrl) {
		this.wsLocalUrl = wsLocalUrl;
	}

}
