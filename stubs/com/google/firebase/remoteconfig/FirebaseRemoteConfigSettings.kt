/*
 * Stand-in for Firebase Remote Config, which is not rebuilt here: there is no server, so a fetch
 * completes unsuccessfully and getString answers the defaults set with setDefaultsAsync, else "".
 */
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 43200L

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
