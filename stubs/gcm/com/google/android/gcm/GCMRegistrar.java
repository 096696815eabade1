/*
 * Stand-in for the GCM client library's GCMRegistrar (Google's push service can't be had here).
 * It plays the push service's part on the device: register and unregister answer at once with the
 * REGISTRATION broadcast that the service would send. The id and the registered-on-server flag
 * live in the app's SharedPreferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Nothing to check: the stand-in is the push service. */
    public static void checkDevice(Context context) {
    }

    /**
     * Throws IllegalStateException unless the manifest declares the C2D_MESSAGE permission and a
     * receiver for the REGISTRATION and RECEIVE actions with the package as category.
     */
    public static void checkManifest(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        String permission = packageName + ".permission.C2D_MESSAGE";
        try {
            pm.getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        for (String action : new String[] {ACTION_REGISTRATION, ACTION_RECEIVE}) {
            Intent intent = new Intent(action).addCategory(packageName).setPackage(packageName);
            if (pm.queryBroadcastReceivers(intent, 0).isEmpty()) {
                throw new IllegalStateException("No receiver for action " + action);
            }
        }
    }

    /** The registration id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    /** Issues a new registration id and delivers it to the app. */
    public static void register(Context context, String... senderIds) {
        Intent intent = registration(context);
        intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    /** Tells the app that it is unregistered. */
    public static void unregister(Context context) {
        Intent intent = registration(context);
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static Intent registration(Context context) {
        return new Intent(ACTION_REGISTRATION).addCategory(context.getPackageName())
                .setPackage(context.getPackageName());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
