/*
 * Launcher activity that prepares shared state and then hands off to Welcome. onCreate builds
 * ApplicationPreferences, checks their consistency and registers the application in
 * ApplicationHolder. It starts a config download only when the application asks for one, then
 * starts Welcome, sets the static ConfigGateway.config and finishes itself. The cast requires
 * getApplication() to return a StreamingApplication, otherwise a ClassCastException is thrown.
 */
package com.fendavan.es.android.canalstv.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fendavan.es.android.application.ApplicationPreferences;
import com.fendavan.es.streaming.app.BaseStreamingInitApplication;
import com.fendavan.es.streaming.app.ConfigGateway;
import com.fendavan.es.streaming.app.IConfig;
import com.fendavan.es.streaming.app.Welcome;
import com.fendavan.es.streaming.application.ApplicationHolder;

public class InitApplication extends BaseStreamingInitApplication
{

	/**
	 * Constructor
	 */
	public InitApplication()
	{
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		StreamingApplication app = (StreamingApplication) getApplication();

		ApplicationPreferences.buildInstance(app, this);

		//Verificamos la cohesion de la configuracion
		checkPreferencesCohesion(app);

		ApplicationHolder.setApp(app);


		// The download runs only when withConfigDonwload returns true, so applications without it
		// go straight to Welcome.
		if (app.withConfigDonwload())
		{
			ConfigDownloader downloader = new ConfigDownloader(this);
			downloader.execute();
		}

		startActivity(new Intent(this, Welcome.class));
		initConfigGateway();
		this.finish();

	}

	private void initConfigGateway() {
		// getAppCtx returns the application context, not this activity, so it still gives a usable
		// context after finish below.
		ConfigGateway.config = new IConfig() {
            @Override
            public String getSenderId() {
                return "YOUR_GCM_SENDER_ID";
            }

            @Override
            public String getPackageName() {
                return "com.fendavan.es.streaming.app";
            }

            @Override
            public String getGCMUrlFendavan() {
                return "http://streaming.example/web/ws/regId";
            }

            @Override
            public Context getAppCtx() {
                return getApplicationContext();
            }
        };
	}
}
