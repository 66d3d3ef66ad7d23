// Stand-in for Simple Facebook's configuration (sign-in service, not rebuilt): the app's Facebook settings, which the stand-in does not need.
package com.sromku.simple.fb;

import com.facebook.login.DefaultAudience;

public class SimpleFacebookConfiguration {

    public static class Builder {

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setNamespace(String namespace) {
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            return this;
        }

        public Builder setAskForAllPermissionsAtOnce(boolean askForAll) {
            return this;
        }

        public Builder setDefaultAudience(DefaultAudience defaultAudience) {
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration();
        }
    }
}
