/*
 * Keeps one shared registry of IDataBaseObject instances, added through register. getLastVersion
 * and hasDataImpact each walk every registered object's update iterator, the first to find the
 * highest version number and the second to find whether any update newer than a given version
 * touches data.
 */
package com.fendavan.es.common.db;

import java.util.ArrayList;
import java.util.Iterator;

public class DataBaseVersioner {

	private static DataBaseVersioner instance;
	private ArrayList<IDataBaseObject> dbObject;

	/**
	 * Stores itself as the shared instance, so getInstance constructs only on the first call.
	 */
	private DataBaseVersioner() {
		instance = this;
		dbObject = new ArrayList<IDataBaseObject>();
	}

	public static DataBaseVersioner getInstance() {
		return instance != null ? instance : new DataBaseVersioner();
	}

	public void register(final IDataBaseObject dbo) {
		if (!dbObject.contains(dbo)) {
			dbObject.add(dbo);
		}
	}

	public Iterator<IDataBaseObject> getBDObjects() {
		return dbObject.iterator();
	}

	public IDBVersion getLastVersion() {
		// Starts from a version-0 placeholder, so with nothing registered the result reports 0.
		// Only a strictly greater number replaces it, so on ties the first update seen wins.
		IDBVersion result = new IDBVersion() {
			@Override
			public int getVersionNumber() {
				return 0;
			}
		};
		Iterator<IDataBaseObject> omIterator = dbObject.iterator();
		while (omIterator.hasNext()) {
			IDataBaseObject o = omIterator.next();
			Iterator<IDataBaseUpdate> updates = o.getSQLForUpdate();
			while (updates.hasNext()) {
				IDBVersion v = updates.next().getVersion();
				if (result == null) {
					result = v;
				} else if (v.getVersionNumber() > result.getVersionNumber()) {
					result = v;
				}
			}
		}
		return result;
	}

	/**
	 * 检查从{@code actualVersion}到最新版本的升级是否会影响到数据
	 * 
	 * @param actualVersion
	 *            当前本地版本
	 * @return 是否影响数据
	 */
	public boolean hasDataImpact(final int actualVersion) {
		Iterator<IDataBaseObject> omIterator = dbObject.iterator();
		while (omIterator.hasNext()) {
			IDataBaseObject o = omIterator.next();
			Iterator<IDataBaseUpdate> updates = o.getSQLForUpdate();
			while (updates.hasNext()) {
				IDataBaseUpdate v = updates.next();
				if ((v.getVersion().getVersionNumber() > actualVersion)
						&& (v.withDataImpact())) {
					return true;
				}

			}
		}
		return false;
	}

}
