package mobility.ge.lilomall;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.kml.KmlLayer;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the KML blocks resource onto mMap; context and mMap must be assigned before execute.
 */
public class AddKmlAsync extends AsyncTask<String, Void, String> {

    private final static String TAG = "AddKmlAsync";

    Activity context;
    GoogleMap mMap;

    @Override
    protected String doInBackground(String... params) {
        try {
            // KmlLayer needs a Looper on this worker thread; preparing twice on one thread throws,
            // caught below.
            Looper.prepare();
            Log.d(TAG, "doInBackground: ");
            KmlLayer layer = new KmlLayer(mMap, R.raw.blocks, context);
            layer.addLayerToMap();
            // Blocks until the looper quits; only then, or on an exception, is the empty string
            // returned.
            Looper.loop();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        return "";
    }
}
