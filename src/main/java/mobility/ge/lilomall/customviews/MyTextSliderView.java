/*
 * Slider page that inflates render_type_text, sets the description in the Geo font and leaves
 * image loading to the base class.
 */
package mobility.ge.lilomall.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.fonts.CustomFontHelper;

/**
 * Slider page with an image and its description, like the library's text slide but in the Geo font.
 */
public class MyTextSliderView extends BaseSliderView {

    public MyTextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // No parent is given, so the slider attaches the view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text, null);
        ImageView target = (ImageView) view.findViewById(R.id.daimajia_slider_image);
        TextView description = (TextView) view.findViewById(R.id.description);
        description.setTypeface(CustomFontHelper.getCustomFont("Geo", getContext()));
        description.setText(getDescription());
        // Hands the view and its image target to BaseSliderView, which loads this slide's image
        // and binds its events.
        bindEventAndShow(view, target);
        return view;
    }
}
