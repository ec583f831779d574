/*
 * Robolectric shadows that give the app a Play services host: availability is fixed, the last
 * location fix is settable, sign-out completes, sign-in goes through the client's own options, and
 * the shadowed Builder builds a GoogleApiClient that connects without failing.
 */
package playservices;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.zzf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play services, a host that Robolectric lacks. Listed in
 * src/test/resources/robolectric.properties, so it is in force for the start command and every
 * test: Play services is available, an API client connects (its callbacks hear onConnected on the
 * main thread), sign-in's sign-out completes and its sign-in intent is the served library's own,
 * the fused location's last fix is the one a run or test hands in with {@link #setLastLocation},
 * none unless handed in, and maps stay blank.
 */
public class PlayServicesShadows {

    private static Location lastLocation;

    /** The device's last location fix, as the host would know it; null for none. */
    public static void setLastLocation(Location location) {
        lastLocation = location;
    }

    /** Play services is installed. */
    @Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight")
    public static class Available {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            // Always SUCCESS, whatever the device, where the library reports the state of the
            // installed Play services.
            return ConnectionResult.SUCCESS;
        }
    }

    /** The fused location provider answers with the handed-in fix. */
    @Implements(className = "com.google.android.gms.internal.location.zzau")
    public static class LastLocation {
        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            // Null until setLastLocation is called, and null again after each reset; the client
            // argument is ignored.
            return lastLocation;
        }

        @Resetter
        public static void reset() {
            lastLocation = null;
        }
    }

    /** The host has no Maps renderer (a renderer is not rebuilt): a map stays blank, as the library leaves it. */
    @Implements(className = "com.google.android.gms.maps.internal.zzca")
    public static class NoMapRenderer {
        @Implementation
        protected static zzf zza(Context context, MapsInitializer.Renderer renderer) throws GooglePlayServicesNotAvailableException {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
        }
    }

    /** Google sign-in: sign-out completes, the sign-in intent is built from the client's options. */
    @Implements(className = "com.google.android.gms.auth.api.signin.internal.zbd")
    public static class SignIn {
        @Implementation
        protected PendingResult<Status> signOut(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = (GoogleSignInOptions) ((Client) client).options.get(Auth.GOOGLE_SIGN_IN_API);
            return GoogleSignIn.getClient(client.getContext(), options).getSignInIntent();
        }
    }

    /** The client builder collects what the app adds and builds a {@link Client}. */
    @Implements(GoogleApiClient.Builder.class)
    public static class Builder {
        @RealObject
        private GoogleApiClient.Builder real;
        private Context context;
        private boolean autoManage;
        private final Map<Api<?>, Object> options = new HashMap<>();
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected void __constructor__(Context context) {
            this.context = context;
        }

        @Implementation
        protected GoogleApiClient.Builder addApi(Api api) {
            options.put(api, null);
            return real;
        }

        @Implementation
        protected GoogleApiClient.Builder addApi(Api api, Api.ApiOptions.HasOptions apiOptions) {
            options.put(api, apiOptions);
            return real;
        }

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
            callbacks.add(listener);
            return real;
        }

        @Implementation
        protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
            // The listener is dropped, unlike the library, which registers it, so this client
            // never reports a failure.
            return real;
        }

        @Implementation
        protected GoogleApiClient.Builder enableAutoManage(FragmentActivity activity, GoogleApiClient.OnConnectionFailedListener listener) {
            autoManage = true;
            return real;
        }

        @Implementation
        protected GoogleApiClient build() {
            Client client = new Client(context, options, callbacks);
            if (autoManage) {
                // Auto-managed clients connect here at build time, where the library connects them
                // when the activity starts.
                client.connect();
            }
            return client;
        }
    }

    /** A client of the stand-in host: it connects at once. */
    public static class Client extends GoogleApiClient {
        private final Context context;
        final Map<Api<?>, Object> options;
        private final List<ConnectionCallbacks> callbacks;
        private boolean connected;

        Client(Context context, Map<Api<?>, Object> options, List<ConnectionCallbacks> callbacks) {
            this.context = context;
            this.options = options;
            this.callbacks = callbacks;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void connect() {
            if (connected) {
                return;
            }
            connected = true;
            // onConnected arrives in a later main-looper task with a null hint; connecting never
            // fails or waits.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected(null);
                }
            });
        }

        @Override
        public ConnectionResult blockingConnect() {
            connect();
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            return blockingConnect();
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            reconnect();
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return connected && options.containsKey(api);
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.remove(listener);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
            return callbacks.contains(listener);
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return false;
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }
}
