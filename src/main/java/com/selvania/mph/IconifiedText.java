package com.selvania.mph;

import android.graphics.drawable.Drawable;

/**
 * One row of the file list: the name of a file or folder relative to the current directory,
 * its icon (replaced by a thumbnail for images) and the multi-select flag.
 */
public class IconifiedText {
	/**
	 * This is the bare name without a path. ThumbnailLoader joins it to its directory, and the
	 * list sorts and filters by it.
	 */
	private String mText;
	private Drawable mIcon;
	private boolean mSelected;

	public IconifiedText(String text, Drawable icon) {
		mText = text;
		mIcon = icon;
	}

	public String getText() {
		return mText;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}
}
