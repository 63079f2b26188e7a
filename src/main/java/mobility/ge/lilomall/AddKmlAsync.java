package mobility.ge.lilomall;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.kml.KmlLayer;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the KML blocks resource for mMap; context and mMap must be assigned before execute. The
 * resource is read in the background and the layer is added to the map on the main thread. The
 * result is "" once the layer is read, or null when reading it failed.
 */
public class AddKmlAsync extends AsyncTask<String, Void, String> {

    private final static String TAG = "AddKmlAsync";

    Activity context;
    GoogleMap mMap;
    KmlLayer layer;

    @Override
    protected String doInBackground(String... params) {
        try {
            Log.d(TAG, "doInBackground: ");
            layer = new KmlLayer(mMap, R.raw.blocks, context);
            return "";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // the map is only touched here, on the main thread
        if (result != null) {
            try {
                layer.addLayerToMap();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
    }
}
