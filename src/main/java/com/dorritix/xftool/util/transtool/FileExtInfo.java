/*
 * Holds the settings read back for one file (name, beauty level, filter name and product id), all
 * fixed at construction.
 */
package com.dorritix.xftool.util.transtool;

public class FileExtInfo {

    /**
     * The field defaults are always replaced, since the only constructor sets all four fields.
     */
    private String fileName = "";

    private int beautyLevel = 0;

    /**
     * The stored filter name, which FileDataManager.createFilter or parseFilterType turns back
     * into a filter.
     */
    private String filterStr = "NONE";

    private int pid = -1;

    public FileExtInfo(String fileName, int beautyLevel, String filterStr, int pid) {
        this.fileName = fileName;
        this.beautyLevel = beautyLevel;
        this.filterStr = filterStr;
        this.pid = pid;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public String getFilterStr() {
        return filterStr;
    }

    public int getPid() {
        return pid;
    }

    @Override
    public String toString() {
        return "XFFileExt{" +
                "fileName='" + fileName + '\'' +
                ", beautyLevel=" + beautyLevel +
                ", filterStr='" + filterStr + '\'' +
                ", pid=" + pid +
                '}';
    }
}
