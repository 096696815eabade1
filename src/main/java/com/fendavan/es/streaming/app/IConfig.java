package com.fendavan.es.streaming.app;

import android.content.Context;

/**
 * Interfaz para la configuracion dependiente del proyecto
 * cada programador implementa a su gusto una clase que la cumpla
 **/
public interface IConfig {

	/**
	 * 
	 * @return Direccion URL donde esta las notificaciones para enviar al Servidor
	 */
	String getGCMUrlFendavan();

	/**
	 * 
	 * @return SenderId del servidor GCM
	 */
	String getSenderId();

	/**
	 * 
	 * @return Contexto
	 */
	Context getAppCtx();

	/**
	 * 
	 * @return Nombre del package
	 */
	String getPackageName();
}
