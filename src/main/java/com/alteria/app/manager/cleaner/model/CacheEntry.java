/*
 * Holds one app's cache scan result (package name, display label, icon and cache size in bytes),
 * with fields set only in the constructor and read through getters.
 */
package com.alteria.app.manager.cleaner.model;

import android.graphics.drawable.Drawable;

public final class CacheEntry {

	public CacheEntry(String name, String label, Drawable icon, long size) {
		this.size = size;
		this.name = name;
		this.label = label;
		this.icon = icon;
	}

	private Drawable icon;
	private String label;
	private String name;
	private long size;
	public final Drawable getIcon() {
		return icon;
	}

	public final String getLabel() {
		return label;
	}


	public final long getSize() {
		return size;
	}

	public final String getName() {
		return name;
	}

}
