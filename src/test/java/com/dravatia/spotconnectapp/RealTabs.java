package com.dravatia.spotconnectapp;

import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own shadows keep a TabActivity's tabs apart from its layout and
 * start no tab's activity; these replace them with none, so the framework's tabs run as on a device.
 */
public class RealTabs {
    @Implements(TabActivity.class)
    public static class Activity extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** The tab's activity starts through the framework's ActivityThread, which asks this. */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
