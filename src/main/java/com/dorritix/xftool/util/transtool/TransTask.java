/*
 * Value holder for one media job. Every field is fixed at construction except the output path,
 * which setOutputPath can replace later. The getters return the values as given, with no checks.
 */
package com.dorritix.xftool.util.transtool;

import android.content.Context;

/**
 * One media job: the file name (the data.xml key), where it is read from and written to, its
 * thumbnail, and the GPS, date-time and lens info written into the result.
 */
public class TransTask {
    private final Context context;
    private final String name;
    private final String inputPath;
    /**
     * This is the only non-final field, so the output location can be chosen or changed after the
     * task is built.
     */
    private String outputPath;
    private final String thumbPath;
    private final String gps;
    private final String dateTime;
    private final String lensInfo;

    /**
     * Arguments are stored in this order: context, name, input, output, thumbnail, GPS, date-time,
     * lens info. Swapping two strings goes unnoticed because all of them share the String type.
     */
    public TransTask(Context context, String name, String inputPath, String outputPath, String thumbPath,
                     String gps, String dateTime, String lensInfo) {
        this.context = context;
        this.name = name;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.thumbPath = thumbPath;
        this.gps = gps;
        this.dateTime = dateTime;
        this.lensInfo = lensInfo;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public String getInputPath() {
        return inputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getGps() {
        return gps;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getLensInfo() {
        return lensInfo;
    }

    @Override
    public String toString() {
        // The text leaves out the context and the lens info, listing only the name, the three
        // paths, the GPS and the date-time.
        return "TransTask{name=" + name + ", input=" + inputPath + ", output=" + outputPath + ", thumb=" + thumbPath
                + ", gps=" + gps + ", dateTime=" + dateTime + "}";
    }
}
