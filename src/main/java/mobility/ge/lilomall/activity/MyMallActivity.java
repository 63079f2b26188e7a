/*
 * Shows one shop's screen: a toolbar titled with the shop label and the position passed in, above
 * a FeeFragment placed in my_mall_container. The "obj" extra is stored in a public static field so
 * other classes can read it without a reference to this activity.
 */
package mobility.ge.lilomall.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.entity.ShopsCategoryById;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.fragments.FeeFragment;

public class MyMallActivity extends BaseActivity {
    private Toolbar toolbar;
    private ImageView myMallLeftArrow;
    private TextView myMallHeaderText;
    /**
     * Static, so it outlives this activity and is shared by all of its instances; it is replaced
     * only when the launching intent carries extras.
     */
    public static ShopsCategoryById shopsCategoryById = new ShopsCategoryById();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mall);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViews();
        addClicks();

        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, so none is doubled.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.my_mall_container, new FeeFragment())
                    .commit();
        }
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        myMallLeftArrow = (ImageView) findViewById(R.id.my_mall_left_arrow);
        myMallHeaderText = (TextView) findViewById(R.id.my_mall_header_text);
        myMallHeaderText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));

    }

    private void addClicks() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when "position" is absent.
            myMallHeaderText.setText(getString(R.string.shop) + " " + bundle.getInt("position"));
            // getSerializableExtra returns null when "obj" is absent, and that null is then stored
            // in the static field.
            shopsCategoryById = (ShopsCategoryById) getIntent().getSerializableExtra("obj");
        }
        setSupportActionBar(toolbar);

        myMallLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
