/*
 * Shows News entries as RecyclerView rows with a title, a date and a thumbnail, plus an optional
 * trailing load-more footer, and reports taps to the NewsFragment passed in. A row tap hands that
 * entry's title, date, content and image to onNewsItemSelect. A footer tap calls
 * onNewsLoadMoreSelected and swaps the footer text for a loading indicator. getItemCount and
 * getItemViewType place the footer from isMore and the list size, and onCreateViewHolder and
 * onBindViewHolder follow that choice. Thumbnails are fetched through the shared ImageLoader
 * singleton.
 */
package mobility.ge.lilomall.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.entity.News;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.fragments.NewsFragment;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * ImageLoader.getInstance returns one process-wide instance, the same one ShopsAdapter and
     * StoreProductsAdapter obtain.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ArrayList<News> newss=new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    private boolean isMore;
    private NewsItemSelected mCallback;

    /**
     * Callback that receives row and footer taps; the constructor takes it from a NewsFragment.
     */
    public interface NewsItemSelected{
        public void onNewsItemSelect(String newsTitle,String newsDate,String newsContent,String newsImage);
        public void onNewsLoadMoreSelected();
    }

    /**
     * newss is kept by reference, and init configures the shared ImageLoader with default settings
     * from this context before any thumbnail is requested.
     */
    public NewsAdapter(Context context, ArrayList<News> newss,boolean isMore,NewsFragment fragment) {
        this.newss = newss;

        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        layoutInflater = LayoutInflater.from(context);
        this.context=context;
        this.isMore=isMore;
        try {
            // mCallback receives every row and footer tap made in this adapter.
            mCallback=fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            // TYPE_LOAD_MORE + 1 is a news row, and every other type, including TYPE_LOAD_MORE,
            // gets the footer. This is the same mapping as getItemViewType.
            case TYPE_LOAD_MORE+1: {
                View v = layoutInflater.inflate(R.layout.item_news_list,parent, false);
                holder = new ViewHoldernews(v);
                break;
            }
            default:{
                View view = layoutInflater.inflate(R.layout.load_more_lay, parent, false);
                holder = new ViewHolderLoadMore(view);
                break;
            }

        }




        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // For two news entries with isMore set, positions 0 and 1 give 2 and position 2 gives 1,
        // the footer; with isMore clear, every position gives 2.
        return isMore && position == newss.size() ? TYPE_LOAD_MORE : TYPE_LOAD_MORE + 1;
    }

    @Override
    public int getItemCount() {
        // The footer adds one row only when isMore is set; an empty list with isMore set shows
        // just the footer.
        return isMore?newss.size() + 1:newss.size();
    }

    /**
     * Declared after its first uses; a static final field resolves regardless of order, and as a
     * compile-time constant it can serve as the switch case label.
     */
    private static final int TYPE_LOAD_MORE = 1;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mholder, final int position) {
        // The holder class, chosen in onCreateViewHolder from the view type, picks the branch.
        if(mholder instanceof ViewHoldernews) {

            final ViewHoldernews holder = (ViewHoldernews)mholder;

            holder.newsName.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",context));
            holder.newsStatus.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",context));
            // The background and listener are set on every bind, so a recycled holder never keeps
            // the previous row's colour or tap target.
            holder.newsItemRoot.setBackgroundColor(Color.WHITE);
            holder.newsItemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time and reads newss only when tapped, so
                    // the list must still hold that index at that moment.
                    mCallback.onNewsItemSelect(newss.get(position).getTitle(),newss.get(position).getDate(),newss.get(position).getContent(),newss.get(position).getImage());
                }
            });

            holder.newsName.setText(newss.get(position).getTitle());
            holder.newsStatus.setText(newss.get(position).getDate());
            String urlThumnail = newss.get(position).getImage();
            // displayImage fetches the URL through the shared loader and puts the result into this
            // row's ImageView.
            imageLoader.displayImage(urlThumnail, holder.newsImage);
        }
        else{
            final ViewHolderLoadMore holder = (ViewHolderLoadMore)mholder;
            holder.loadmoreText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",context));
            holder.loadmoreRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling clicks before calling back keeps a second tap from requesting
                    // another page while the first one loads.
                    holder.loadmoreRoot.setClickable(false);
                    mCallback.onNewsLoadMoreSelected();
                    // The text is hidden and the indicator shown in its place, giving feedback
                    // while the fragment fetches more.
                    holder.loadmoreText.setVisibility(View.GONE);
                    holder.loadmoreImdicator.setVisibility(View.VISIBLE);

                }
            });
        }

    }


    /**
     * Caches a news row's views once per layout; super stores ItemView as itemView, so both names
     * refer to the same view.
     */
    static class ViewHoldernews extends RecyclerView.ViewHolder {


        private TextView newsName,newsStatus;
        private ImageView newsImage;



        private LinearLayout newsItemRoot;

        public ViewHoldernews(View ItemView) {
            super(ItemView);
            newsName=(TextView)itemView.findViewById(R.id.news_name);
            newsStatus=(TextView)ItemView.findViewById(R.id.news_status);
            newsImage=(ImageView)ItemView.findViewById(R.id.news_delete);
            newsItemRoot=(LinearLayout)itemView.findViewById(R.id.list_news_lay);

        }
    }
    /**
     * Footer views: loadmoreRoot takes the tap, and loadmoreText and loadmoreImdicator are toggled
     * by it.
     */
    static class ViewHolderLoadMore extends RecyclerView.ViewHolder {

        private RelativeLayout loadmoreRoot;
        private TextView loadmoreText;
        private AVLoadingIndicatorView loadmoreImdicator;


        public ViewHolderLoadMore(View ItemView) {
            super(ItemView);
            loadmoreRoot=(RelativeLayout)ItemView.findViewById(R.id.loadmore_lay);
            loadmoreText=(TextView)ItemView.findViewById(R.id.loadmore_text);
            loadmoreImdicator=(AVLoadingIndicatorView)ItemView.findViewById(R.id.loadmore_imdicator);

        }
    }
}
