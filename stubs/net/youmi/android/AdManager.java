/*
 * Stand-in for the Youmi ad SDK's AdManager, which no registry serves and which is not rebuilt
 * here: init accepts the app's id and settings and does nothing, so no ad is fetched.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {

    public static void init(Context context, String appId, String appSecret, int interval, boolean testMode) {
    }
}
