package com.fendavan.es.android.canalstv.app;

/**
 * Clase de configuraci&oacute;;n auto-generada
 *
 */
public final class BuildConfig {
    /**
     * Configuraci&oacute;n de depuraci&oacute;;n
     */
    public final static boolean DEBUG = true;
}
