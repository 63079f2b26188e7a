/*
 * Builds the contact screen: it sets the custom fonts on the labels, then wires two rows. The
 * phone row calls at once when CALL_PHONE is already granted, and otherwise asks for it; the
 * permission result handler then places the call if the user grants it. The map row opens
 * MapActivity.
 */
package mobility.ge.lilomall.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.activity.MapActivity;
import mobility.ge.lilomall.fonts.CustomFontHelper;

/**
 * The mall's contacts: name, address, a phone row that calls and a row that shows the mall on the
 * map.
 */
public class ContactFragment extends Fragment {
    /**
     * Ties the permission request to its result; onRequestPermissionsResult ignores any other
     * code.
     */
    private static final int CALL_PHONE_REQUEST_CODE = 31;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        ((TextView) view.findViewById(R.id.contact_name_text)).setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", getActivity()));
        int[] texts = {R.id.contact_address_text, R.id.contact_phone_text, R.id.contact_map_text};
        for (int id : texts) {
            ((TextView) view.findViewById(id)).setTypeface(CustomFontHelper.getCustomFont("Geo", getActivity()));
        }

        view.findViewById(R.id.contact_phone_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL requires CALL_PHONE to be granted at runtime, so the call is started
                // only after this check passes.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    call();
                } else {
                    // Uses the fragment's own requestPermissions, so the result is delivered to
                    // this fragment's onRequestPermissionsResult and not just to the activity.
                    requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, CALL_PHONE_REQUEST_CODE);
                }
            }
        });
        view.findViewById(R.id.contact_map_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MapActivity.class));
            }
        });
        return view;
    }

    private void call() {
        // The number comes from a string resource and is sent as a tel: URI.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.contact_phone))));
    }

    /**
     * The call goes ahead once the user grants the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted, hence the length check; if the
        // user denies, nothing happens.
        if (requestCode == CALL_PHONE_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            call();
        }
    }
}
