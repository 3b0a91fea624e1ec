/*
 * Holds one storage location's index, path and removable and external flags, and builds a display
 * label for it from a localized string.
 */
package com.evdetra.browser.core2;

import android.content.Context;

import com.evdetra.browser.R;

public class StorageVolume {

	private int index;
	private String path;
	private boolean removable;
	private boolean external;
	
	public StorageVolume(int index, String path, boolean removable, boolean external) {
		this.index = index;
		this.path = path;
		this.removable = removable;
		this.external = external;
	}
	
	/**
	 * Returns an empty label for a null context. An index of 1 or less uses the plain outer or
	 * inner string, while higher indexes append the number with no space, e.g. index 2 gives the
	 * string followed by 2.
	 */
	public String getLabel(Context context) {
		String label = "";
		if (context != null) {
			if (external) {
				if (index <= 1) {
					label = context.getString(R.string.s_download_outerSDCard);
				} else {
					String text = context.getString(R.string.s_download_outerSDCard);
					label = String.format("%s%d", text, index);
				}
			} else {				
				if (index <= 1) {
					label = context.getString(R.string.s_download_innerSDCard);
				} else {
					String text = context.getString(R.string.s_download_innerSDCard);
					label = String.format("%s%d", text, index);
				}
			}
		}
		return label;
	}
	
	public String getPath() {
		return path;
	}
	
	public boolean isRemovable() {
		return removable;
	}
	
	
}
