package mobility.ge.lilomall;

import android.content.Context;
import android.util.Base64;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Custom ImageDownloader adding basic auth credentials to the request header.
 */
public class CustomImageDownloader extends BaseImageDownloader {

    String TAG = "CustomImageDownloader";
    public CustomImageDownloader(Context context) {
        super(context);
    }
    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        String userCredentials = "username:password";
        String credentials =userCredentials;
        // NO_WRAP keeps the encoded value on one line, as a header value must be.
        String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

        HttpURLConnection conn = super.createConnection(url, extra);
        // Added after the base connection is created, so every image request carries this header.
        conn.setRequestProperty("Authorization", basicAuth);
        return conn;
    }
}
