package com.eldara.crm.utils;

import java.util.Map;

/**
 * The other version's name for the permission cache: each getter gives AuthorManager's button
 * rights, by module index.
 */
public class AppCache {
	private static AppCache instance;

	public static AppCache getInstance() {
		if (instance == null) {
			instance = new AppCache();
		}
		return instance;
	}

	public Map<Integer, Map<String, Object>> getPermissionMap() {
		return AuthorManager.getInstance().getButtonsAuthor();
	}

	/** The module rights (Grid, Add, ...) by module index, as the field sign-in reads them. */
	public Map<Integer, Map<String, Object>> getModuleSettings() {
		return AuthorManager.getInstance().getButtonsAuthor();
	}

	public Map<Integer, Map<String, Object>> getCacheMap() {
		return AuthorManager.getInstance().getButtonsAuthor();
	}
}
