/*
 * Builds a description of a file on disk from a File: its absolute path, the last path segment as
 * its name, a numeric type chosen from that name, and for two of the types a thumbnail path. All
 * of this is worked out once in the constructor, and the getters only return what it stored. The
 * three index fields stay zero and appear only in toString.
 */
package app.file.model;

import app.media.GlobalHelper;

import java.io.File;

public class MediaFile {
    private String path;
    private String name;
    private int type;
    private String thumbPath;
    private int beautyIndex;
    private int filterIndex;
    private int projectionIndex;

    public MediaFile(File file) {

        path = file.getAbsolutePath();
        name = extractFileName(path);
        // The test is contains, not endsWith, on the lowercased name, so "A.LMP4" gives type 2 and
        // ".lmp4" anywhere in the name matches; ".lmp4" is checked before ".ljpg".
        if (name.toLowerCase().contains(".lmp4")) {
            type = 2;
        } else if (name.toLowerCase().contains(".ljpg")) {
            type = 1;
        } else {
            type = 0;
        }
        // Only .lmp4 and .ljpg files get a thumbnail path
        if (type == 1 || type == 2) {
            thumbPath = GlobalHelper.thumbDir + File.separator + GlobalHelper.stripExtension(name);
        }

        beautyIndex = 0;
        filterIndex = 0;
        projectionIndex = 0;
    }

    private String extractFileName(String path) {
        // Splits on "/" only, so "/sdcard/x.ljpg" gives "x.ljpg"; a path of just "/" splits to an
        // empty array and leaves the name "".
        String[] name = path.split("/");
        String fileName = "";
        if (name != null && name.length > 0) {
            fileName = name[name.length - 1];
        }
        return fileName;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "XFFile{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", pathThumb='" + thumbPath + '\'' +
                ", indexBeauty=" + beautyIndex +
                ", indexFilter=" + filterIndex +
                ", indexProjection=" + projectionIndex +
                '}';
    }
}
