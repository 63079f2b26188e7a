/*
 * Lists ShopsCategory entries as rows with a title and an optional image, followed by a load-more
 * footer when isMore is set. getItemCount and getItemViewType place the footer one past the last
 * entry. onCreateViewHolder inflates the row or footer layout for that type, and onBindViewHolder
 * tells them apart by holder class. Images come through the shared ImageLoader, and a row whose
 * image string is empty hides its ImageView instead. The list is held by reference, so the
 * caller's changes appear only after a notify call.
 */
package mobility.ge.lilomall.adapters;

import android.content.Context;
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
import mobility.ge.lilomall.entity.ShopsCategory;
import mobility.ge.lilomall.fonts.CustomFontHelper;

public class ShopsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_LOAD_MORE = 1;
    private boolean isLogined;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ArrayList<ShopsCategory> shopsCategoryArrayList = new ArrayList<>();
    LayoutInflater layoutInflater;
    Context context;
    boolean isMore;

    /**
     * init configures the ImageLoader singleton with defaults from this context; the inflater is
     * built once for all later onCreateViewHolder calls.
     */
    public ShopsAdapter(Context context, ArrayList<ShopsCategory> shopsCategoryArrayList,boolean isMore) {
        this.context = context;
        this.isMore = isMore;
        this.shopsCategoryArrayList=shopsCategoryArrayList;
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        layoutInflater = LayoutInflater.from(context);

    }





    @Override




    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            // TYPE_LOAD_MORE + 1 is a category row, and any other type, including TYPE_LOAD_MORE,
            // gets the load-more layout.
            case TYPE_LOAD_MORE + 1: {
            View view = layoutInflater.inflate(R.layout.detail_objects_list_item, parent, false);
            holder = new ItemHolder(view);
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

        // Three categories with isMore set: positions 0 to 2 give 2 and position 3 gives 1, the
        // footer.
        return isMore && position == shopsCategoryArrayList.size() ? TYPE_LOAD_MORE : TYPE_LOAD_MORE + 1;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer only with isMore; with an empty list and isMore set, the
        // footer is the only row.
        return isMore?shopsCategoryArrayList.size() + 1:shopsCategoryArrayList.size();

    }




    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
       // The holder class follows the view type chosen in onCreateViewHolder, so instanceof picks
       // the branch.
       if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.detaliObjectsListItemText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",context));
            itemHolder.detaliObjectsListItemText.setText(shopsCategoryArrayList.get(position).getTitle());
            // getImage() must be non-null. A non-empty string loads that URL, and an empty one
            // hides the ImageView so the row shows only its title.
            if(!shopsCategoryArrayList.get(position).getImage().equals("")){
                String urlThumnail = shopsCategoryArrayList.get(position).getImage();
                // a recycled holder may have had its image hidden
                itemHolder.detaliObjectsListItemImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(urlThumnail, itemHolder.detaliObjectsListItemImage);
            }else itemHolder.detaliObjectsListItemImage.setVisibility(View.GONE);


        } else {
            // The footer only gets its font here; no click handling is attached to it.
            ViewHolderLoadMore itemHolder = (ViewHolderLoadMore) holder;
           itemHolder.loadmoreText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",context));


        }


    }


    /**
     * Caches a category row's views once per layout and registers itself as the row's click
     * listener.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout detaliObjectsListItemLay;
        private ImageView detaliObjectsListItemImage;
        private TextView detaliObjectsListItemText;
        private ImageView detaliObjectsListItemArrow;

        public ItemHolder(View itemView) {
            super(itemView);

            detaliObjectsListItemLay = (LinearLayout)itemView.findViewById(R.id.detali_objects_list_item_lay);
            detaliObjectsListItemImage = (ImageView) itemView.findViewById(R.id.detali_objects_list_item_image);
            detaliObjectsListItemText = (TextView) itemView.findViewById(R.id.detali_objects_list_item_text);
            detaliObjectsListItemArrow = (ImageView) itemView.findViewById(R.id.detali_objects_list_item_arrow);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Footer views, found once when load_more_lay is inflated.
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
