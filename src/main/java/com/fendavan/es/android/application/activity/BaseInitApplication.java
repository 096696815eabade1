/*
 * Abstract start-up activity that fills the shared application object during creation, before a
 * subclass's own code runs after super.onCreate. It loads the bundled properties asset into the
 * application's Properties and stores a prefixed version string from the package info. Only after
 * those two steps does it create the file system helper from the application's name and storage
 * directory. A failure to read the asset or the package info is rethrown unchecked, so the
 * activity does not finish creating.
 */
package com.fendavan.es.android.application.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.fendavan.es.android.application.FendavanApplication;
import com.fendavan.es.android.file.FileSystemHelper;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseInitApplication extends Activity {

	private static final String APPLICATION_PROPERTIES_FILE = "application.properties";
	private static final String VERSION_PREFIX = "V.";

	private FendavanApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.app = (FendavanApplication) getApplication();

		loadProperties();

		loadApplicationVersion();
		
		loadFileSystemHelper();
	}
	
	private void loadProperties() {
		try (InputStream properties = this.getAssets().open(APPLICATION_PROPERTIES_FILE, AssetManager.ACCESS_BUFFER)) {
			this.app.getProperties().load(properties);
		} catch (IOException e) {
			throw new RuntimeException("Unable to load the application properties", e);
		}
	}

	private void loadFileSystemHelper() {
		FileSystemHelper.createInstance(app.getApplicationName(), app.getStorageDirectory());
	}

	private void loadApplicationVersion()  {
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),	PackageManager.GET_META_DATA);

			// Example: a versionName of 1.4 is stored as V.1.4.
			app.setApplicationVersion(VERSION_PREFIX + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Unable to load the application version from the manifest", e);
		}
	}
}
