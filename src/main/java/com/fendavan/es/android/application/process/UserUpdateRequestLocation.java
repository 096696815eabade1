package com.fendavan.es.android.application.process;

/**
 * Este Enum contiene los textos correspondientes a la localizacion del proceso
 * que ha pedido el proceso de recuperacion de los datos del usuario.
 * 
 */
public enum UserUpdateRequestLocation 
{
	/** Se ha solicitado desde el login */
	LOGIN,
	/** Se ha solicitado desde el proceso de sincronizacion */
	SYNCHRO; 
}
