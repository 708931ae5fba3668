// Stand-in for the Qiniu Android SDK's Configuration: built with the resume recorder, its key generator and the region, which the stand-in's uploads don't use.
package com.qiniu.android.storage;

import com.qiniu.android.common.Zone;

public final class Configuration {
    private Configuration() {
    }

    public static class Builder {
        public Builder recorder(Recorder recorder, KeyGenerator keyGen) {
            return this;
        }

        public Builder zone(Zone zone) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
