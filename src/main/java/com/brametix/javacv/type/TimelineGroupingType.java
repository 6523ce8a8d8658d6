/*
 * Lists the keys for grouping timelines. Each key carries a Korean display label, which toString
 * returns. getImage maps Folder and FileName to AMImages icons and returns null for every other
 * key.
 */
package com.brametix.javacv.type;

import com.brametix.resource.AMImages;

import org.eclipse.swt.graphics.Image;

public enum TimelineGroupingType {
	Folder("폴더"), FileName("파일이름"), Extension("확장자"), Codec("코덱"), None("None");

	private final String type;

	private TimelineGroupingType() {
		this(null);
	}

	private TimelineGroupingType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// The constant name shows only when the label is null, as the no-argument constructor
		// leaves it.
		return this.type == null ? super.toString() : this.type;
	}

	public Image getImage() {
		if (this == TimelineGroupingType.Folder) {
			return AMImages.Folder.getImage();
		} else if (this == TimelineGroupingType.FileName) {
			return AMImages.Movie.getImage();
		} else
			return null;
	}
}
