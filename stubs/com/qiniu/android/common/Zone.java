// Stand-in for the Qiniu Android SDK's Zone (the upload region); uploads go to a local folder, so a region only names itself.
package com.qiniu.android.common;

public class Zone {
    public static final Zone zone0 = new Zone("z0");

    private final String name;

    private Zone(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
