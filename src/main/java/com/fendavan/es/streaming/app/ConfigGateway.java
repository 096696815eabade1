package com.fendavan.es.streaming.app;

/**
 * ConfigGateway, clase estatica para la configuracion de la aplicacion
 * dependiendo del proyecto donde se baja el Streaming
 **/
public class ConfigGateway {
	/**
	 * This is the static holder for the project's IConfig. It stays null until something assigns
	 * it.
	 */
	public static IConfig config;
}
