package com.fendavan.es.android.canalstv.app;

/**
 * Representacion java de fichero AndroidManifest.xml
 *
 */
public final class Manifest {
    /**
     * This value must match the permission name declared in AndroidManifest.xml.
     */
    public static final class permission {
        /**
         * Permiso para la recepci&oacute;;n de mensajes del servicio GCM de Google
         */
        public static final String C2D_MESSAGE = "com.fendavan.es.android.canalstv.app.permission.C2D_MESSAGE";
    }
}
