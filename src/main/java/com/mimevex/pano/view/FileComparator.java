/*
 * Orders files with directories before regular files, then within each group by name in descending
 * order, because the second name is compared against the first.
 */
package com.mimevex.pano.view;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator<File> {
    final MainActivity activity;

    FileComparator(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(File file, File file1) {
        if (file.isDirectory() && file1.isFile()) {
            return -1;
        }
        if (file.isFile() && file1.isDirectory()) {
            return 1;
        }
        return file1.getName().compareTo(file.getName());
    }
}
