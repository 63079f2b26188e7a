/*
 * Shows one news item taken from the intent extras: a title, a date rendered as HTML, the message
 * text and an image loaded from a URI with Universal Image Loader. The back arrow returns to the
 * previous screen.
 */
package mobility.ge.lilomall.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.fonts.CustomFontHelper;

public class NewsActivity extends BaseActivity {

    private Toolbar toolbar;
    /**
     * This is the library's shared loader instance, and it must be initialized before any
     * displayImage call.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private ImageView backImage;
    private ImageView newsImage;
    private TextView newsDetailTitle;
    private TextView newsDetailData;
    private TextView newsDetailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // The default configuration is set up before addClicks calls displayImage, which the order
        // of calls in onCreate ensures.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViews();
        addClicks();
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backImage = (ImageView) findViewById(R.id.news_left_arrow);
        newsImage = (ImageView) findViewById(R.id.news_detail_image);
        newsDetailTitle = (TextView) findViewById(R.id.news_detail_title);
        newsDetailData = (TextView) findViewById(R.id.news_detail_data);
        newsDetailText = (TextView) findViewById(R.id.news_detail_text);

        newsDetailTitle.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        newsDetailData.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
        newsDetailText.setTypeface(CustomFontHelper.getCustomFont("Geo", this));
    }

    private void addClicks() {
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        newsDetailTitle.setText(title);
        // Extra keys are read exactly as spelled here, so senders must use "data" and "messange".
        String date = intent.getStringExtra("data");
        // The date is parsed as HTML, so any markup in it appears as formatting and not as literal
        // tags.
        newsDetailData.setText(Html.fromHtml(date));
        String uri = intent.getStringExtra("uri");
        String messange = intent.getStringExtra("messange");
        newsDetailText.setText(messange);
       imageLoader.displayImage(uri,newsImage);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
