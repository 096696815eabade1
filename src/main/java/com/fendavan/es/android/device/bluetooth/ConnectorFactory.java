/*
 * Chooses one Bluetooth connector and caches it in a static field. The first call probes for the
 * platform Bluetooth class. If that class loads, an APIConnector is built; otherwise the class
 * named by specificConnector is loaded by reflection. Later calls return the cached connector and
 * ignore their arguments.
 */
package com.fendavan.es.android.device.bluetooth;

import android.content.Context;

import com.fendavan.es.common.device.bluetooth.BluetoothConnector;

public class ConnectorFactory {

   private static BluetoothConnector usedConnector;
   
   public static final BluetoothConnector getConnector(Context context, String specificConnector) throws Exception{
      if(usedConnector != null){
         return usedConnector;
      }
      try {
         Class.forName("android.bluetooth.BluetoothAdapter");
         usedConnector = new APIConnector(context);
         return usedConnector;
      } catch (Exception cnfe) {
         usedConnector = loadSpecificConnector(specificConnector);
         return usedConnector;
      }
   }

   /**
    * Needs an accessible no-argument constructor. A class that is not a BluetoothConnector fails
    * the cast with a ClassCastException, which is passed on unwrapped.
    */
   private static BluetoothConnector loadSpecificConnector(String connector) throws Exception{
      try {
         Class<?> connectorClass = Class.forName(connector);
         return (BluetoothConnector)connectorClass.newInstance();
      } catch (ClassNotFoundException cnfe) {
         throw new Exception("Class not found : " + connector);
      } catch (InstantiationException ie) {
         throw new Exception("Cannot instantiate : " + connector);
      } catch (IllegalAccessException iae) {
         throw new Exception("IllegalAccessException : " + connector);
      }
   }

}
