/*
 * Inflates a fee screen and fills it with one set of charges read from the static
 * MyMallActivity.shopsCategoryById object. onCreateView inflates R.layout.fragment_fee and hands
 * the root view to findViews. findViews binds every TextView field, applies one of two custom
 * typefaces, and writes today's date, per-row date captions, amounts and a total. Nothing is
 * fetched or recomputed here: amounts appear exactly as the getters return them, so that static
 * object must already be populated before this fragment creates its view, or the first getter call
 * throws NullPointerException.
 */
package mobility.ge.lilomall.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.activity.MyMallActivity;
import mobility.ge.lilomall.fonts.CustomFontHelper;

public class FeeFragment extends Fragment {
	
	/**
	 * Header views: the screen title, the exchange-rate label, and its two amount views. Only the
	 * amount views get text in code; the label text comes from the layout.
	 */
	private TextView gadasaxadebiTitle;
	private TextView gadasaxadebiErovnuliKursi;
	private TextView gadasaxadebiErovnuliKursiGel;
	/**
	 * Receives today's formatted date, although findViews binds it to the
	 * gadasaxadebi_erovnuli_kursi_currency id.
	 */
	private TextView date;
	private TextView gadasaxadebiErovnuliKursiUsd;
	
	
	/**
	 * Each charge row here and below uses the same four views: a label whose text comes from the
	 * layout, a date caption, a _gel amount and a _usd amount.
	 */
	private TextView gadasaxadebiIdzaraAdgili;
	private TextView gadasaxadebiIdzaraAdgiliDate;
	private TextView gadasaxadebiIdzaraAdgiliGel;
	private TextView gadasaxadebiIdzaraAdgiliUsd;
	
	
	
	private TextView gadasaxadebiIdzaraContainer;
	private TextView gadasaxadebiIdzaraContainerDate;
	private TextView gadasaxadebiIdzaraContainerGel;
	private TextView gadasaxadebiIdzaraContainerUsd;
	

	
	
	
	private TextView gadasaxadebiDzarimaAdgili;
	private TextView gadasaxadebiDzarimaAdgiliDate;
	private TextView gadasaxadebiDzarimaAdgiliGel;
	private TextView gadasaxadebiDzarimaAdgiliUsd;

	
	
	private TextView gadasaxadebiDzarimaContainer;
	private TextView gadasaxadebiDzarimaContainerDate;
	private TextView gadasaxadebiDzarimaContainerGel;
	private TextView gadasaxadebiDzarimaContainerUsd;

	
	
	/**
	 * For this row and the next two, findViews sets text only on the date caption and the _gel
	 * view; the _usd view keeps whatever text the layout gives it.
	 */
	private TextView gadasaxadebiDeni;
	private TextView gadasaxadebiDeniDate;
	private TextView gadasaxadebiDeniGel;
	private TextView gadasaxadebiDeniUsd;
	
	
	
	private TextView gadasaxadebiWyali;
	private TextView gadasaxadebiWyaliDate;
	private TextView gadasaxadebiWyaliGel;
	private TextView gadasaxadebiWyaliUsd;
	
	
	
	private TextView gadasaxadebiGazi;
	private TextView gadasaxadebiGaziDate;
	private TextView gadasaxadebiGaziGel;
	private TextView gadasaxadebiGaziUsd;
	
	
	/**
	 * Closing total row: the title text comes from the layout, and the text view shows
	 * getTotal_gel().
	 */
	private TextView gadasaxadebiSulTitle;
	private TextView gadasaxadebiSulText;
	

	/**
	 * Android re-creates fragments through a public no-argument constructor, for example after a
	 * rotation, so this must stay public and empty; pass data through the static source or
	 * arguments rather than constructor parameters.
	 */
	public FeeFragment(){
		
	}
	
	/**
	 * Called each time the fragment needs a view, including after its old view was destroyed, so
	 * every field is re-bound to the new hierarchy on each call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself; passing container still lets the layout root's XML layout parameters resolve.
		View v = inflater.inflate(R.layout.fragment_fee, container, false);
		
		// Must run after inflation because every lookup searches v; until it runs, all fields are
		// null.
		findViews(v);
		
		return v;
	}
	
	/**
	 * Does both binding and population. Each cast assumes the id exists in fragment_fee and is a
	 * TextView; a missing id yields null, and the later setTypeface call on that field throws
	 * NullPointerException.
	 */
	private void findViews(View v){
		
		date  = (TextView) v.findViewById(R.id.gadasaxadebi_erovnuli_kursi_currency);
		
		gadasaxadebiTitle  = (TextView) v.findViewById(R.id.gadasaxadebi_title);
		
		gadasaxadebiErovnuliKursi  = (TextView) v.findViewById(R.id.gadasaxadebi_erovnuli_kursi);
		
		gadasaxadebiErovnuliKursiGel  = (TextView) v.findViewById(R.id.gadasaxadebi_erovnuli_kursi_gel);
		
		gadasaxadebiErovnuliKursiUsd  = (TextView) v.findViewById(R.id.gadasaxadebi_erovnuli_kursi_usd);
		
		gadasaxadebiIdzaraAdgili  = (TextView) v.findViewById(R.id.gadasaxadebi_idzara_adgili);
		
		gadasaxadebiIdzaraAdgiliDate  = (TextView) v.findViewById(R.id.gadasaxadebi_idzara_adgili_date);
		
		gadasaxadebiIdzaraAdgiliGel  = (TextView) v.findViewById(R.id.gadasaxadebi_idzara_adgili_gel);
		
		gadasaxadebiIdzaraAdgiliUsd  = (TextView) v.findViewById(R.id.gadasaxadebi_idzara_adgili_usd);
		
		gadasaxadebiIdzaraContainer  = (TextView) v.findViewById(R.id.gadasaxadebi_idzara_container);
		
		gadasaxadebiIdzaraContainerDate  = (TextView) v.findViewById(R.id.gadasaxadebi_idzara_container_date);
		
		gadasaxadebiIdzaraContainerGel  = (TextView) v.findViewById(R.id.gadasaxadebi_idzara_container_gel);
		
		gadasaxadebiIdzaraContainerUsd  = (TextView) v.findViewById(R.id.gadasaxadebi_idzara_container_usd);
		
		gadasaxadebiDzarimaAdgili  = (TextView) v.findViewById(R.id.gadasaxadebi_dzarima_adgili);
		
		gadasaxadebiDzarimaAdgiliDate  = (TextView) v.findViewById(R.id.gadasaxadebi_dzarima_adgili_date);
		
		gadasaxadebiDzarimaAdgiliGel  = (TextView) v.findViewById(R.id.gadasaxadebi_dzarima_adgili_gel);
		
		gadasaxadebiDzarimaAdgiliUsd  = (TextView) v.findViewById(R.id.gadasaxadebi_dzarima_adgili_usd);
		
		gadasaxadebiDzarimaContainer  = (TextView) v.findViewById(R.id.gadasaxadebi_dzarima_container);
		
		gadasaxadebiDzarimaContainerDate  = (TextView) v.findViewById(R.id.gadasaxadebi_dzarima_container_date);
		
		gadasaxadebiDzarimaContainerGel  = (TextView) v.findViewById(R.id.gadasaxadebi_dzarima_container_gel);
		
		gadasaxadebiDzarimaContainerUsd  = (TextView) v.findViewById(R.id.gadasaxadebi_dzarima_container_usd);
		
		gadasaxadebiDeni  = (TextView) v.findViewById(R.id.gadasaxadebi_deni);
		
		gadasaxadebiDeniDate  = (TextView) v.findViewById(R.id.gadasaxadebi_deni_date);
		
		gadasaxadebiDeniGel  = (TextView) v.findViewById(R.id.gadasaxadebi_deni_gel);
		
		gadasaxadebiDeniUsd  = (TextView) v.findViewById(R.id.gadasaxadebi_deni_usd);
		
		gadasaxadebiWyali  = (TextView) v.findViewById(R.id.gadasaxadebi_wyali);
		
		gadasaxadebiWyaliDate  = (TextView) v.findViewById(R.id.gadasaxadebi_wyali_date);
		
		gadasaxadebiWyaliGel  = (TextView) v.findViewById(R.id.gadasaxadebi_wyali_gel);
		
		gadasaxadebiWyaliUsd  = (TextView) v.findViewById(R.id.gadasaxadebi_wyali_usd);
		
		gadasaxadebiGazi  = (TextView) v.findViewById(R.id.gadasaxadebi_gazi);
		
		gadasaxadebiGaziDate  = (TextView) v.findViewById(R.id.gadasaxadebi_gazi_date);
		
		gadasaxadebiGaziGel  = (TextView) v.findViewById(R.id.gadasaxadebi_gazi_gel);
		
		gadasaxadebiGaziUsd  = (TextView) v.findViewById(R.id.gadasaxadebi_gazi_usd);
		
		gadasaxadebiSulTitle  = (TextView) v.findViewById(R.id.gadasaxadebi_sul_title);
		
		gadasaxadebiSulText  = (TextView) v.findViewById(R.id.gadasaxadebi_sul_text);
		
		
		// Headings and amounts use "Geo_Caps"; row labels and date captions use "Geo".
		// getActivity() serves as the Context, which is non-null here because this runs inside
		// onCreateView.
		gadasaxadebiTitle.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		gadasaxadebiErovnuliKursi.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		
		gadasaxadebiErovnuliKursiGel.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		
		
		// today's date shown next to the exchange rate
		Calendar c = Calendar.getInstance();
		// Writes the full current time to standard output, which Android routes to logcat; the
		// screen never shows it.
		System.out.println("Current time => " + c.getTime());

		// The pattern zero-pads day and month to two digits and prints a four-digit year,
		// separated by dots, so day 7 becomes "07". The time zone is the device default taken from
		// Calendar.getInstance(), so the shown day follows the phone's clock.
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		String formattedDate = df.format(c.getTime());
		
		date.setText(formattedDate);
		
		
		gadasaxadebiErovnuliKursiUsd.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		gadasaxadebiIdzaraAdgili.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiIdzaraAdgiliDate.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiIdzaraAdgiliGel.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		gadasaxadebiIdzaraAdgiliUsd.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		
		// The caption is the R.string.date text followed directly by getDate(), with no separator
		// inserted, so any spacing must live in the string resource. Every row reuses the same
		// getDate() value, so all rows show one date.
		gadasaxadebiIdzaraAdgiliDate.setText(getResources().getString(R.string.date) + MyMallActivity.shopsCategoryById.getDate());
		// Amounts go straight to setText with no formatting. The USD value is read from its own
		// getter, not converted from the GEL value with the exchange rate.
		gadasaxadebiIdzaraAdgiliGel.setText(MyMallActivity.shopsCategoryById.getTrading_place_lease_gel());
		gadasaxadebiIdzaraAdgiliUsd.setText(MyMallActivity.shopsCategoryById.getTrading_place_lease_usd());
		

		gadasaxadebiIdzaraContainer.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiIdzaraContainerDate.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiIdzaraContainerGel.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		gadasaxadebiIdzaraContainerUsd.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		
		gadasaxadebiIdzaraContainerDate.setText(getResources().getString(R.string.date) + MyMallActivity.shopsCategoryById.getDate());
		// Same pattern as the row above, but with the container lease getters.
		gadasaxadebiIdzaraContainerGel.setText(MyMallActivity.shopsCategoryById.getContainer_lease_gel());
		gadasaxadebiIdzaraContainerUsd.setText(MyMallActivity.shopsCategoryById.getContainer_lease_usd());
		
		
		
		gadasaxadebiDzarimaAdgili.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiDzarimaAdgiliDate.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiDzarimaAdgiliGel.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		gadasaxadebiDzarimaAdgiliUsd.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		
		gadasaxadebiDzarimaAdgiliDate.setText(getResources().getString(R.string.date) + MyMallActivity.shopsCategoryById.getDate());
		// The two fine rows use the trading-place and container fine getters, in the same order as
		// the lease rows.
		gadasaxadebiDzarimaAdgiliGel.setText(MyMallActivity.shopsCategoryById.getTrading_place_fine_gel());
		gadasaxadebiDzarimaAdgiliUsd.setText(MyMallActivity.shopsCategoryById.getTrading_place_fine_usd());
		
		
		gadasaxadebiDzarimaContainer.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiDzarimaContainerDate.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiDzarimaContainerGel.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		gadasaxadebiDzarimaContainerUsd.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		
		gadasaxadebiDzarimaContainerDate.setText(getResources().getString(R.string.date) + MyMallActivity.shopsCategoryById.getDate());
		gadasaxadebiDzarimaContainerGel.setText(MyMallActivity.shopsCategoryById.getContainer_fine_gel());
		gadasaxadebiDzarimaContainerUsd.setText(MyMallActivity.shopsCategoryById.getContainer_fine_usd());
		
		
		gadasaxadebiDeni.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiDeniDate.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiDeniGel.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		gadasaxadebiDeniUsd.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		
		gadasaxadebiDeniDate.setText(getResources().getString(R.string.date) + MyMallActivity.shopsCategoryById.getDate());
		// Only the GEL value is set for this row, from getElectricity_gel().
		gadasaxadebiDeniGel.setText(MyMallActivity.shopsCategoryById.getElectricity_gel());

		
		gadasaxadebiWyali.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiWyaliDate.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiWyaliGel.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		gadasaxadebiWyaliUsd.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));	
		
		gadasaxadebiWyaliDate.setText(getResources().getString(R.string.date) + MyMallActivity.shopsCategoryById.getDate());
		// GEL only, from getWater_gel(); the caption above reuses the shared date.
		gadasaxadebiWyaliGel.setText(MyMallActivity.shopsCategoryById.getWater_gel());
		
		
		gadasaxadebiGazi.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiGaziDate.setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
		gadasaxadebiGaziGel.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		gadasaxadebiGaziUsd.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));		
		
		
		gadasaxadebiGaziDate.setText(getResources().getString(R.string.date) + MyMallActivity.shopsCategoryById.getDate());
		// GEL only, from getGas_gel().
		gadasaxadebiGaziGel.setText(MyMallActivity.shopsCategoryById.getGas_gel());
		
		gadasaxadebiSulTitle.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		gadasaxadebiSulText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
		
		// The total is shown as getTotal_gel() returns it; this code does not add up the rows
		// above, so changing a row's value here does not change the total.
		gadasaxadebiSulText.setText(MyMallActivity.shopsCategoryById.getTotal_gel());
		
		

	}

}
