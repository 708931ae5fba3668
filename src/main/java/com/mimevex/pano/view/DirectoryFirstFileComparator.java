/*
 * Sorts directories before plain files. Items of the same kind sort by name in descending order,
 * because the right name is compared to the left.
 */
package com.mimevex.pano.view;

import java.io.File;
import java.util.Comparator;

class DirectoryFirstFileComparator implements Comparator<File> {
	final MediaFragment fragment;

	DirectoryFirstFileComparator(MediaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int compare(File leftFile, File rightFile) {
		if (leftFile.isDirectory() && rightFile.isFile()) {
			return -1;
		}
		if (leftFile.isFile() && rightFile.isDirectory()) {
			return 1;
		}
		// For example, "b.jpg" sorts before "a.jpg".
		return rightFile.getName().compareTo(leftFile.getName());
	}
}
