package mobility.ge.lilomall;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Draws the way from origin to dest on a map as a straight line. The constructor does all the
 * work: it removes the ways drawn before (kept in MyGlobals.polylines), adds the new one and then
 * tells the listener, also when drawing failed. Call it on the main thread.
 */
public class DrawWay {

    private static final String TAG = "DrawWay";

    /** Colour of the way line (opaque blue). */
    private static final int WAY_COLOR = 0xff1e88e5;

    /** Width of the way line in dp. */
    private static final float WAY_WIDTH_DP = 5f;

    /** Told when the way has been drawn (or could not be). */
    public interface DrawWayListener {
        void isWayDrawed();
    }

    public DrawWay(Context context, GoogleMap map, LatLng origin, LatLng dest, DrawWayListener listener) {
        try {
            if (map != null && origin != null && dest != null) {
                for (Polyline old : MyGlobals.polylines) {
                    old.remove();
                }
                MyGlobals.polylines.clear();
                PolylineOptions options = new PolylineOptions()
                        .add(origin, dest)
                        .width(widthPx(context))
                        .color(WAY_COLOR);
                MyGlobals.polylines.add(map.addPolyline(options));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "DrawWay: ", e);
        }
        if (listener != null) {
            listener.isWayDrawed();
        }
    }

    private static float widthPx(Context context) {
        if (context == null || context.getResources() == null) {
            return WAY_WIDTH_DP;
        }
        return WAY_WIDTH_DP * context.getResources().getDisplayMetrics().density;
    }
}
