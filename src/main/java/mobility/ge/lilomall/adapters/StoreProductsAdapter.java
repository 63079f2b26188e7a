/*
 * Fills a grid, through the BaseAdapter contract, with product cells built from ShopsCategory
 * entries, then one load-more cell when ismore is set. getCount, getItemViewType and getView all
 * split on whether the position is below the list size, so product and load-more cells stay apart
 * when views are reused. Taps go to the GridClickListener the context implements. An image tap or
 * a load-more tap calls onGridItemClicked, with isLoadMore false or true, and the add icon calls
 * onGridAddItemClicked. Product images come through the shared ImageLoader singleton.
 */
package mobility.ge.lilomall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.entity.ShopsCategory;
import mobility.ge.lilomall.fonts.CustomFontHelper;

public class StoreProductsAdapter extends BaseAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private ArrayList<ShopsCategory> shopsCategoryArrayList;
    private boolean ismore;
    private GridClickListener mCallBack;

    /**
     * mCallBack is set only when the context implements GridClickListener; otherwise the cast
     * exception is printed and mCallBack stays null.
     */
    public StoreProductsAdapter(Context context, ArrayList<ShopsCategory> shopsCategoryArrayList,boolean isMore){
        this.context=context;
        ismore=isMore;
        try {
            mCallBack=(GridClickListener)context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.shopsCategoryArrayList=shopsCategoryArrayList;
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));


    }

    @Override
    public int getCount() {
        // Four products with ismore set give five cells; the fifth, at position 4, is the
        // load-more cell.
        return ismore?shopsCategoryArrayList.size()+1:shopsCategoryArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a layout resource id rather than a data object: the load-more layout at or past
        // the list size, the product layout below it.
        return position>=shopsCategoryArrayList.size()?R.layout.grid_load_more_lay:R.layout.grid_store_products_item;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // products and the load-more cell, so neither is handed the other's view to reuse
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Same split as getView: a position below the list size is a product cell (0), and the
        // rest is the load-more cell (1).
        return position<shopsCategoryArrayList.size()?0:1;
    }

    /**
     * These fields are overwritten by each getView call, and afterwards they hold the views of the
     * last product cell bound.
     */
    private ImageView storeProductImage;
    private TextView storeProductDescription;
    private TextView storeProductPrice;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View gridView;

        // The inflater is fetched from the context on every call.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Because getViewTypeCount and getItemViewType separate the two kinds, the grid hands back
        // as convertView only a view of the matching layout.
        if(position<shopsCategoryArrayList.size()){

            if (convertView == null) {
                gridView= new View(context);

                gridView = inflater.inflate(R.layout.grid_store_products_item, null);

            } else {
                gridView = convertView;
            }
            storeProductImage=(ImageView)gridView.findViewById(R.id.store_product_image);
            // Listeners are set again on every call so that a reused cell reports its current
            // position, not the one it showed before.
            storeProductImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallBack.onGridItemClicked(position,false);
                }
            });
            storeProductDescription=(TextView)gridView.findViewById(R.id.store_product_description);
            storeProductPrice=(TextView)gridView.findViewById(R.id.store_product_price);
            ImageView addToTodo = (ImageView) gridView.findViewById(R.id.add_to_todo);
            addToTodo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallBack.onGridAddItemClicked(position);
                }
            });
            storeProductDescription.setTypeface(CustomFontHelper.getCustomFont("Geo",context));
            storeProductPrice.setTypeface(CustomFontHelper.getCustomFont("Geo",context));
            storeProductDescription.setText(shopsCategoryArrayList.get(position).getTitle());
            storeProductPrice.setText(shopsCategoryArrayList.get(position).getAmount());
            // getImage() must be non-null, and only a non-empty string starts an image load. An
            // empty one shows the placeholder, so a reused cell drops the image it showed before.
            if(!shopsCategoryArrayList.get(position).getImage().equals("")){
                String urlThumnail=shopsCategoryArrayList.get(position).getImage();
                imageLoader.displayImage(urlThumnail,storeProductImage);
            }else{
                // Cancelling first stops a load started for this cell's previous product from
                // landing after the placeholder is set.
                imageLoader.cancelDisplayTask(storeProductImage);
                storeProductImage.setImageResource(R.drawable.image_placeholder);
            }


        }else{

            if (convertView == null) {
                gridView= new View(context);

                gridView = inflater.inflate(R.layout.grid_load_more_lay, null);

            } else {
                gridView = convertView;
            }
            LinearLayout loadmoreGridLay=(LinearLayout)gridView.findViewById(R.id.loadmore_grid_lay);
            ImageView loadmoreGridImage=(ImageView)gridView.findViewById(R.id.loadmore_grid_image);
            TextView loadmoreGridText=(TextView)gridView.findViewById(R.id.loadmore_grid_text);
            loadmoreGridText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",context));
            loadmoreGridLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The load-more cell reports its own position, which equals the list size,
                    // with isLoadMore true.
                    mCallBack.onGridItemClicked(position,true);
                }
            });

        }

        return gridView;
    }
    /**
     * Implemented by the host context; the constructor casts the context to this interface.
     */
    public interface GridClickListener{
        void onGridItemClicked(int position,boolean isLoadMore);
        void onGridAddItemClicked(int position);
    }
}
