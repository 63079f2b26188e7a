/*
 * Holds app-wide static state and UI helpers. The base URL feeds the upload endpoint in Config.
 * The two popup methods share one custom_alert layout and differ in whether the main button only
 * closes the dialog or also finishes an activity.
 */
package mobility.ge.lilomall;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import mobility.ge.lilomall.fonts.CustomFontHelper;

public class MyGlobals {
    /**
     * Static and mutable, so all code that adds polylines here shares one list for the life of the
     * process.
     */
    public static List<Polyline>  polylines  = new ArrayList<>();

    public static String BASE_URL = "https://lilomall.ge/";
    /**
     * Map coordinates of the mall in decimal degrees.
     */
    public static double lilo_latitude = 41.692180;//Lilo mall
    public static double lilo_longitude = 45.000267;
    /**
     * Does nothing when no view in the activity has focus, since there is then no window token to
     * hide the keyboard from.
     */
    public static void hideKeyboard(Activity context) {
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Maps a locale tag to the server language code: "en_US" gives "en" and "ka" gives "ka", while
     * "azer", "ru" and any other value give "". lang must be non-null, because switching on a null
     * String throws NullPointerException.
     */
    public static String getLanguagePref(String lang){
        String mLan = "";
        switch (lang){
            case "en_US":
                mLan = "en";
                break;
            case "ka":
                mLan = "ka";
                break;
            case "azer":
                break;
            case "ru":
                break;
        }
        return mLan;
    }

    /**
     * Null gives false; otherwise the whole text must match Android's EMAIL_ADDRESS pattern, not
     * just a part of it.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Returns the pin drawable for an id. Ids 0 and 3 to 12 map in order to n_1 through n_11, 13
     * maps to the taxi pin, and 1, 2 or any other id fall back to lilo_pin. For example, id 5
     * gives n_4.
     */
    public static int getImageById(int id){
        int image = R.drawable.lilo_pin;
        switch (id){
            case 0:
                image = R.drawable.n_1;
                break;
            case 3:
                image = R.drawable.n_2;
                break;
            case 4:
                image = R.drawable.n_3;
                break;
            case 5:
                image = R.drawable.n_4;
                break;
            case 6:
                image = R.drawable.n_5;
                break;
            case 7:
                image = R.drawable.n_6;
                break;
            case 8:
                image = R.drawable.n_7;
                break;
            case 9:
                image = R.drawable.n_8;
                break;
            case 10:
                image = R.drawable.n_9;
                break;
            case 11:
                image = R.drawable.n_10;
                break;
            case 12:
                image = R.drawable.n_11;
                break;
            case 13:
                image = R.drawable.lilo_taxi;
                break;
        }
        return image;
    }

    /**
     * Shows a dialog with the given text. Both the close icon and the button only dismiss it, and
     * iscancel decides whether back or a touch outside can also close it.
     */
    public static void showCustomPopup(String text, Context context, boolean iscancel){
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.custom_alert, null);
            final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
            TextView popup_text1 = (TextView)dialogView.findViewById(R.id.popup_text1);
            Button popup_button1 = (Button)dialogView.findViewById(R.id.popup_button1);
            ImageView cancel_popup = (ImageView)dialogView.findViewById(R.id.cancel_popup);

            dialog.setView(dialogView);
            cancel_popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Both views use the Geo_Caps font from CustomFontHelper.
            popup_text1.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", context));
            popup_button1.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", context));
            popup_text1.setText(text);
            dialog.setCancelable(iscancel);
            popup_button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation with fixed text. The context inflates and hosts the dialog, and
     * activity is the one finished when the button is pressed; the close icon only dismisses.
     */
    public static void showBackCustomPopup(Context context, final Activity activity){
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.custom_alert, null);
            final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
            TextView popup_text1 = (TextView)dialogView.findViewById(R.id.popup_text1);
            Button popup_button1 = (Button)dialogView.findViewById(R.id.popup_button1);
            ImageView cancel_popup = (ImageView)dialogView.findViewById(R.id.cancel_popup);

            dialog.setView(dialogView);
            cancel_popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            popup_text1.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", context));
            popup_button1.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", context));
            popup_text1.setText("დარწმუნებული ხართ რომ გსურთ აპლიკაციის დატოვება ?");
            popup_button1.setText("დიახ");
            dialog.setCancelable(true);
            popup_button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before finish removes the dialog's window while the activity
                    // still exists.
                    dialog.dismiss();
                    activity.finish();
                }
            });
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }


}
