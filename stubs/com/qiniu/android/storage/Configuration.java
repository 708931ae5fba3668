// Stand-in for the Qiniu Android SDK's Configuration: the resume recorder, its key generator and the region.
package com.qiniu.android.storage;

import com.qiniu.android.common.Zone;

public final class Configuration {
    final Recorder recorder;
    final KeyGenerator keyGen;
    final Zone zone;

    private Configuration(Builder b) {
        recorder = b.recorder;
        keyGen = b.keyGen;
        zone = b.zone;
    }

    public static class Builder {
        private Recorder recorder;
        private KeyGenerator keyGen;
        private Zone zone = Zone.zone0;

        public Builder recorder(Recorder recorder, KeyGenerator keyGen) {
            this.recorder = recorder;
            this.keyGen = keyGen;
            return this;
        }

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
