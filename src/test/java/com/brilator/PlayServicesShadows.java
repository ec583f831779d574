package com.brilator;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Answers for Google Play services, which does not run under Robolectric. */
public class PlayServicesShadows {

    /** Play services is installed. */
    @Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight")
    public static class Available {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The fused location provider has no fix. */
    @Implements(className = "com.google.android.gms.internal.location.zzau")
    public static class NoFix {
        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            return null;
        }
    }
}
