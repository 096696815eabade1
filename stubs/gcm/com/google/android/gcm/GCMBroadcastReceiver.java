/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver: it hands each GCM broadcast on to
 * the app's intent service.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(new ComponentName(context.getPackageName(),
                getGCMIntentServiceClassName(context)));
        context.startService(service);
    }

    /** The class name of the intent service that handles the broadcasts. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
