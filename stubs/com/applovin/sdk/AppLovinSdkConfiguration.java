/*
 * Stand-in for the AppLovin MAX ad SDK, which is not rebuilt here: no network; the SDK is ready at
 * once and every load completes at once with a blank ad, a plain view marked "Ad".
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
