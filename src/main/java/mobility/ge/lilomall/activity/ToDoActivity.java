/*
 * Shows MyShoppingFragment in to_do_container under a toolbar that has the shopping-list title and
 * a back arrow.
 */
package mobility.ge.lilomall.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.fragments.MyShoppingFragment;

/**
 * The shopping list on its own screen, opened from a shop's product grid.
 */
public class ToDoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_do);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        TextView toDoHeaderText = (TextView) findViewById(R.id.to_do_header_text);
        toDoHeaderText.setText(R.string.shopping_list);
        toDoHeaderText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        ImageView toDoLeftArrow = (ImageView) findViewById(R.id.to_do_left_arrow);
        toDoLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this screen is closed, returning to the screen that opened it.
                finish();
            }
        });
        // Added only on first creation. After a recreation the fragment manager restores the
        // fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.to_do_container, new MyShoppingFragment()).commit();
        }
    }
}
