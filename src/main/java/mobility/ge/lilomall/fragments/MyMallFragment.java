/*
 * Menu screen of the user's own area: four labelled rows, each of which starts an activity. The
 * shops row and the fees row open the same MyShopsActivity, and only the extra on the intent tells
 * them apart. The messages and problems rows open their own activities.
 */
package mobility.ge.lilomall.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.activity.MessangesActivity;
import mobility.ge.lilomall.activity.MyShopsActivity;
import mobility.ge.lilomall.activity.ProblemsActivity;
import mobility.ge.lilomall.fonts.CustomFontHelper;

/**
 * The logged-in user's area: my shops, my fees, messages and reporting a problem.
 */
public class MyMallFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_mall, container, false);
        // The four labels correspond in order to the shops, fees, messages and problems rows
        // below.
        int[] texts = {R.id.my_mall_shops_text, R.id.my_mall_fees_text, R.id.my_mall_messages_text, R.id.my_mall_problems_text};
        for (int id : texts) {
            ((TextView) view.findViewById(id)).setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        }

        view.findViewById(R.id.my_mall_shops_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with no extras, so the shop list opens in its plain mode.
                startActivity(new Intent(getActivity(), MyShopsActivity.class));
            }
        });
        // Any extra puts MyShopsActivity in fee mode: a tapped shop opens its fees.
        view.findViewById(R.id.my_mall_fees_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyShopsActivity.class);
                // The key "fees" must match what MyShopsActivity checks.
                intent.putExtra("fees", true);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.my_mall_messages_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessangesActivity.class));
            }
        });
        view.findViewById(R.id.my_mall_problems_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProblemsActivity.class));
            }
        });
        return view;
    }
}
