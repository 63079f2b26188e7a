package mobility.ge.lilomall;

import android.content.Context;
import android.util.Base64;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Custom ImageDownloader adding the basic auth credentials it is given ("user:password") to the
 * request header. The app holds no credentials of its own.
 */
public class CustomImageDownloader extends BaseImageDownloader {

    String TAG = "CustomImageDownloader";
    String credentials;
    public CustomImageDownloader(Context context, String credentials) {
        super(context);
        this.credentials = credentials;
    }
    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // NO_WRAP keeps the encoded value on one line, as a header value must be.
        String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

        HttpURLConnection conn = super.createConnection(url, extra);
        // Added after the base connection is created, so every image request carries this header.
        conn.setRequestProperty("Authorization", basicAuth);
        return conn;
    }
}
