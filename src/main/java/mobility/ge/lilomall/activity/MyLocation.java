package mobility.ge.lilomall.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Gets one fix of the device's location. getLocation asks the enabled providers (GPS, network)
 * for updates and hands the first fix to the LocationResult; if none comes within TIMEOUT_MS it
 * hands over the last known location instead (which may be null). Each call replaces the request
 * still pending from the call before; a fix that came since that call is handed over at once, as
 * the replaced request can no longer hand it on.
 */
public class MyLocation {

    private static final String TAG = "MyLocation";

    /** How long to wait for a fix before falling back to the last known location. */
    static final long TIMEOUT_MS = 20000L;

    private Request mRequest;

    /** When getLocation was last called (0 before the first call). */
    private long mLastCall;

    /** Touches nothing: it runs in field initialisers, where context may be null. */
    public MyLocation(Context context) {
    }

    /**
     * Starts a request. Returns false when neither the GPS nor the network provider is enabled or
     * location access is not allowed; then result is never called.
     */
    public boolean getLocation(Context context, LocationResult result) {
        cancel();
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        boolean gps = isEnabled(lm, LocationManager.GPS_PROVIDER);
        boolean network = isEnabled(lm, LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            return false;
        }
        Request request = new Request(lm, result);
        try {
            boolean requested = false;
            if (gps) {
                requested |= request.start(LocationManager.GPS_PROVIDER);
            }
            if (network) {
                requested |= request.start(LocationManager.NETWORK_PROVIDER);
            }
            if (!requested) {
                request.stop();
                return false;
            }
        } catch (SecurityException e) {
            Log.w(TAG, "getLocation: " + e);
            request.stop();
            return false;
        }
        mRequest = request;
        request.handler.postDelayed(request, TIMEOUT_MS);
        long since = mLastCall;
        mLastCall = System.currentTimeMillis();
        Location last = request.newest();
        if (since > 0 && last != null && last.getTime() > since) {
            request.deliver(last);
        }
        return true;
    }

    private void cancel() {
        if (mRequest != null) {
            mRequest.stop();
            mRequest = null;
        }
    }

    private static boolean isEnabled(LocationManager lm, String provider) {
        try {
            return lm.isProviderEnabled(provider);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Receives the location found (may be null when only the fallback had nothing). */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /** One pending request: listens to the providers and, as a Runnable, is the timeout. */
    private class Request implements LocationListener, Runnable {

        final Handler handler = new Handler(Looper.getMainLooper());
        private final LocationManager lm;
        private final LocationResult result;
        private boolean done;

        Request(LocationManager lm, LocationResult result) {
            this.lm = lm;
            this.result = result;
        }

        /** Asks provider for updates on the main looper; false if the provider is unknown. */
        boolean start(String provider) {
            try {
                lm.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                return true;
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "getLocation: " + provider + ": " + e);
                return false;
            }
        }

        void stop() {
            done = true;
            handler.removeCallbacks(this);
            try {
                lm.removeUpdates(this);
            } catch (RuntimeException e) {
                Log.w(TAG, "removeUpdates: " + e);
            }
        }

        private void deliver(Location location) {
            if (done) {
                return;
            }
            stop();
            if (mRequest == this) {
                mRequest = null;
            }
            if (result != null) {
                result.gotLocation(location);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        /** Timeout: the last known location, GPS preferred. */
        @Override
        public void run() {
            deliver(newest());
        }

        private Location newest() {
            Location last = lastKnown(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = lastKnown(LocationManager.NETWORK_PROVIDER);
            }
            return last;
        }

        private Location lastKnown(String provider) {
            try {
                return lm.getLastKnownLocation(provider);
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
