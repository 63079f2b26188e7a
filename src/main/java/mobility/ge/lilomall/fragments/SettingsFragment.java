/*
 * Shows a language picker with four rows, each holding a label and a check image, plus a save
 * button. onCreateView inflates the layout, and findViews binds every view and sets the Geo_Caps
 * typeface on the texts. showSelectedLanguage then reads the stored language code and shows only
 * the matching check image. Tapping a row shows its image and hides the other three, so exactly
 * one check is visible after any tap. The taps change only visibility and store nothing.
 */
package mobility.ge.lilomall.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.fonts.CustomFontHelper;

public class SettingsFragment extends BaseFragment {
    private TextView settingsChangeLanguageText;
    private LinearLayout settingsGeoLay;
    private TextView settingsGeoText;
    private ImageView settingsGeoImage;
    private LinearLayout settingsEngLay;
    private TextView settingsEngText;
    private ImageView settingsEngImage;
    private LinearLayout settingsRusLay;
    private TextView settingsRusText;
    private ImageView settingsRusImage;
    private LinearLayout settingsAzerLay;
    private TextView settingsAzerText;
    private ImageView settingsAzerImage;
    private Button settingsSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Must come before showSelectedLanguage and the listeners, because both use the fields that
        // findViews assigns.
        findViews(view);
        // Runs before the listeners are attached, so the first check shown comes from the stored
        // preference rather than the layout's defaults.
        showSelectedLanguage();

        // Each row listener sets all four images, not just its own, so whichever row was checked
        // before, only this row's check stays visible.
        settingsGeoLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsGeoImage.setVisibility(View.VISIBLE);
                settingsEngImage.setVisibility(View.GONE);
                settingsRusImage.setVisibility(View.GONE);
                settingsAzerImage.setVisibility(View.GONE);
            }
        });

        settingsEngLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsGeoImage.setVisibility(View.GONE);
                settingsEngImage.setVisibility(View.VISIBLE);
                settingsRusImage.setVisibility(View.GONE);
                settingsAzerImage.setVisibility(View.GONE);
            }
        });

        settingsRusLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsGeoImage.setVisibility(View.GONE);
                settingsEngImage.setVisibility(View.GONE);
                settingsRusImage.setVisibility(View.VISIBLE);
                settingsAzerImage.setVisibility(View.GONE);
            }
        });

        settingsAzerLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsGeoImage.setVisibility(View.GONE);
                settingsEngImage.setVisibility(View.GONE);
                settingsRusImage.setVisibility(View.GONE);
                settingsAzerImage.setVisibility(View.VISIBLE);
            }
        });

        // Stops the button from reacting to taps; no listener is set on it in this class.
        // Attaching a click listener later would make it clickable again, because
        // setOnClickListener sets clickable to true.
        settingsSave.setClickable(false);


        return view;
    }

    /**
     * Maps the stored code to one check image: "ka" to settingsGeoImage, "en_US" to
     * settingsEngImage, "ru" to settingsRusImage and "azer" to settingsAzerImage.
     */
    private void showSelectedLanguage() {
        // The value is read with the CURRENT_LANG key, and the host activity is passed as the
        // context for the lookup.
        String lang = getStringPreference(CURRENT_LANG, getActivity());
        // A switch on a null String throws NullPointerException, so the preference must hold a
        // value. A code that matches none of the four cases changes nothing and leaves every image
        // as the layout set it.
        switch (lang) {
            case "ka":
                settingsGeoImage.setVisibility(View.VISIBLE);
                settingsEngImage.setVisibility(View.GONE);
                settingsRusImage.setVisibility(View.GONE);
                settingsAzerImage.setVisibility(View.GONE);
                break;
            case "en_US":
                settingsGeoImage.setVisibility(View.GONE);
                settingsEngImage.setVisibility(View.VISIBLE);
                settingsRusImage.setVisibility(View.GONE);
                settingsAzerImage.setVisibility(View.GONE);
                break;
            case "ru":
                settingsGeoImage.setVisibility(View.GONE);
                settingsEngImage.setVisibility(View.GONE);
                settingsRusImage.setVisibility(View.VISIBLE);
                settingsAzerImage.setVisibility(View.GONE);
                break;
            case "azer":
                settingsGeoImage.setVisibility(View.GONE);
                settingsEngImage.setVisibility(View.GONE);
                settingsRusImage.setVisibility(View.GONE);
                settingsAzerImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Must run before any other use of these fields. Each cast has to match the view type declared
     * in fragment_settings, or it throws ClassCastException.
     */
    private void findViews(View view) {
        settingsChangeLanguageText = (TextView) view.findViewById(R.id.settings_change_language_text);
        settingsGeoLay = (LinearLayout) view.findViewById(R.id.settings_geo_lay);
        settingsGeoText = (TextView) view.findViewById(R.id.settings_geo_text);
        settingsGeoImage = (ImageView) view.findViewById(R.id.settings_geo_image);
        settingsEngLay = (LinearLayout) view.findViewById(R.id.settings_eng_lay);
        settingsEngText = (TextView) view.findViewById(R.id.settings_eng_text);
        settingsEngImage = (ImageView) view.findViewById(R.id.settings_eng_image);
        settingsRusLay = (LinearLayout) view.findViewById(R.id.settings_rus_lay);
        settingsRusText = (TextView) view.findViewById(R.id.settings_rus_text);
        settingsRusImage = (ImageView) view.findViewById(R.id.settings_rus_image);
        settingsAzerLay = (LinearLayout) view.findViewById(R.id.settings_azer_lay);
        settingsAzerText = (TextView) view.findViewById(R.id.settings_azer_text);
        settingsAzerImage = (ImageView) view.findViewById(R.id.settings_azer_image);
        settingsSave = (Button) view.findViewById(R.id.settings_save);

        // Only the heading, the four row labels and the save button get the Geo_Caps typeface; the
        // rows and images keep their layout styling.
        settingsChangeLanguageText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        settingsGeoText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        settingsEngText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        settingsRusText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        settingsAzerText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        settingsSave.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
    }
}
