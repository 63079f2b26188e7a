/*
 * Shows nine fixed rental categories and opens a shop list for whichever one is tapped.
 * onCreateView inflates fragment_rent and passes the root view to findViews. findViews looks up
 * each category's LinearLayout and its label, gives every label the Geo_Caps typeface, and
 * attaches one click listener to each layout. Each listener starts DetailShopListActivity with a
 * single activity_title extra that holds that category's title string. No other data goes with the
 * intent, so the title is all the activity gets to tell the categories apart. The only state is
 * the view fields, which findViews fills again on each inflation.
 */
package mobility.ge.lilomall.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.activity.DetailShopListActivity;
import mobility.ge.lilomall.fonts.CustomFontHelper;

public class RentFragment extends BaseFragment {

    /**
     * Tappable container for each category; findViews assigns it, and it is used only to attach
     * that category's click listener.
     */
    LinearLayout rentSabitumoVawroba;
    LinearLayout rentTansacmeliFexsacmeli;
    LinearLayout rentQsovilebiXalichebi;
    LinearLayout rentSatamashoebiAqsesuarebi;
    LinearLayout rentTyaviBewveuli;
    LinearLayout rentSamshenebloSaremonto;
    LinearLayout rentAvejiDaSabavshvo;
    LinearLayout rentSasawyobeSabajoTerminali;
    LinearLayout rentMeurneoba;

    /**
     * Label inside each container; the fragment keeps it only so findViews can set its typeface.
     */
    TextView rentSabitumoVawrobaText;
    TextView rentTansacmeliFexsacmeliText;
    TextView rentQsovilebiXalichebiText;
    TextView rentSatamashoebiAqsesuarebiText;
    TextView rentTyaviBewveuliText;
    TextView rentSamshenebloSaremontoText;
    TextView rentAvejiDaSabavshvoText;
    TextView rentSasawyobeSabajoTerminaliText;
    TextView rentMeurneobaText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Passing container still lets the layout's root parameters resolve against the
        // parent.
        View view = inflater.inflate(R.layout.fragment_rent, container, false);

        // Lookups, typefaces and listeners are all set before the view is returned, so the
        // categories respond to taps as soon as they are shown.
        findViews(view);

        return view;
    }

    /**
     * Each id must exist in fragment_rent with the matching view type. A missing id makes
     * findViewById return null, and the setTypeface or setOnClickListener call that follows would
     * then throw NullPointerException.
     */
    private void findViews(View view) {
        rentSabitumoVawroba = (LinearLayout) view.findViewById(R.id.rent_sabitumo_vawroba);
        rentSabitumoVawrobaText = (TextView) view.findViewById(R.id.rent_sabitumo_vawroba_text);
        rentTansacmeliFexsacmeli = (LinearLayout) view.findViewById(R.id.rent_tansacmeli_fexsacmeli);
        rentTansacmeliFexsacmeliText = (TextView) view.findViewById(R.id.rent_tansacmeli_fexsacmeli_text);
        rentQsovilebiXalichebi = (LinearLayout) view.findViewById(R.id.rent_qsovilebi_xalichebi);
        rentQsovilebiXalichebiText = (TextView) view.findViewById(R.id.rent_qsovilebi_xalichebi_text);
        rentSatamashoebiAqsesuarebi = (LinearLayout) view.findViewById(R.id.rent_satamashoebi_aqsesuarebi);
        rentSatamashoebiAqsesuarebiText = (TextView) view.findViewById(R.id.rent_satamashoebi_aqsesuarebi_text);
        rentTyaviBewveuli = (LinearLayout) view.findViewById(R.id.rent_tyavi_bewveuli);
        rentTyaviBewveuliText = (TextView) view.findViewById(R.id.rent_tyavi_bewveuli_text);
        rentSamshenebloSaremonto = (LinearLayout) view.findViewById(R.id.rent_samsheneblo_saremonto);
        rentSamshenebloSaremontoText = (TextView) view.findViewById(R.id.rent_samsheneblo_saremonto_text);
        rentAvejiDaSabavshvo = (LinearLayout) view.findViewById(R.id.rent_aveji_da_sabavshvo);
        rentAvejiDaSabavshvoText = (TextView) view.findViewById(R.id.rent_aveji_da_sabavshvo_text);
        rentSasawyobeSabajoTerminali = (LinearLayout) view.findViewById(R.id.rent_sasawyobe_sabajo_terminali);
        rentSasawyobeSabajoTerminaliText = (TextView) view.findViewById(R.id.rent_sasawyobe_sabajo_terminali_text);
        rentMeurneoba = (LinearLayout) view.findViewById(R.id.rent_meurneoba);
        rentMeurneobaText = (TextView) view.findViewById(R.id.rent_meurneoba_text);

        // getCustomFont is called once per label with the same font name and the host activity.
        // The activity is available because this code runs from onCreateView.
        rentSabitumoVawrobaText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        rentTansacmeliFexsacmeliText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        rentQsovilebiXalichebiText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        rentSatamashoebiAqsesuarebiText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        rentTyaviBewveuliText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        rentSamshenebloSaremontoText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        rentAvejiDaSabavshvoText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        rentSasawyobeSabajoTerminaliText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        rentMeurneobaText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));

        // Every listener follows this pattern: a new explicit intent to DetailShopListActivity
        // that carries only an activity_title extra. A new category needs a layout id and a label
        // id, two fields, both lookups, the typeface call and a listener like this one.
        rentSabitumoVawroba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "საბითუმო ვაჭრობა");
                startActivity(i);
            }
        });


        rentTansacmeliFexsacmeli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                // Titles are passed exactly as written, so the trailing space here, and in most
                // later titles, reaches the activity unchanged.
                i.putExtra("activity_title", "ტანსაცმელი და ფეხსაცმელი ");
                startActivity(i);
            }
        });


        rentQsovilebiXalichebi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "ქსოვილები და ხალიჩები ");
                startActivity(i);
            }
        });


        rentSatamashoebiAqsesuarebi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "სათამაშოები და აქსესუარები ");
                startActivity(i);
            }
        });


        rentTyaviBewveuli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "ტყავი და ბეწვეული ");
                startActivity(i);
            }
        });


        rentSamshenebloSaremonto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "სამშენებლო და სარემონტო მასალები ");
                startActivity(i);
            }
        });


        rentAvejiDaSabavshvo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                i.putExtra("activity_title", "ავეჯი და საბავშვო საქონელი ");
                startActivity(i);
            }
        });


        rentSasawyobeSabajoTerminali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                // Like the others, this category is identified to the activity only by its title
                // text, not by an id.
                i.putExtra("activity_title", "საბაჟო ტერმინალი , სასაწყობე ");
                startActivity(i);
            }
        });


        rentMeurneoba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailShopListActivity.class);
                // Last category; the intent gets no flags, so each tap pushes a new
                // DetailShopListActivity on top of the current activity.
                i.putExtra("activity_title", "მეურნეობა ");
                startActivity(i);
            }
        });
    }
}
