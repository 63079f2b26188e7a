/*
 * Shows shops in a RecyclerView, one row per ShopsCategoryById, each with an image loaded through
 * the Universal Image Loader singleton and up to five labelled text fields that hide when empty.
 * When isMore is set, one extra row follows the data and is bound as a load-more footer with its
 * own layout. getItemCount, getItemViewType and onCreateViewHolder must agree on that row: its
 * index equals the list size, its type is 1, and any type other than 2 inflates the footer. The
 * list is held by reference, so changes made by its owner appear once the adapter is notified.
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
import mobility.ge.lilomall.entity.ShopsCategoryById;
import mobility.ge.lilomall.fonts.CustomFontHelper;

public class DetailShopsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    private boolean isLogined;
    private int selectedPosition = 0;
    LayoutInflater layoutInflater;
    private static final int TYPE_ITEM = 1;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ArrayList<ShopsCategoryById> shopsCategoryArrayList;
    /**
     * When true, each item row shows its one-based position number; otherwise that number view is
     * hidden.
     */
    private boolean isMyshops = false;
    /**
     * Adds the load-more footer as one extra trailing row; both getItemCount and getItemViewType
     * read it.
     */
    boolean isMore = false;

    public DetailShopsListAdapter(Context context, ArrayList<ShopsCategoryById> shopsCategoryArrayList,
                                  boolean isMyshops, boolean isMore) {
        this.context = context;
        this.isMyshops = isMyshops;
        this.isMore = isMore;
        // Initializes the shared ImageLoader singleton with a default configuration; if it was
        // already initialized, the library keeps the earlier configuration and only logs a
        // warning.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Keeps the caller's list object itself, not a copy, so adds or removals made by the
        // caller show up after a notify call.
        this.shopsCategoryArrayList = shopsCategoryArrayList;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Announces removal at position - 1, so delete(3) reports row 2 as removed. The list is not
     * changed here, so the item must already be gone from the shared list, because getItemCount
     * reads that list.
     */
    public void delete(int position){
        notifyItemRemoved(position-1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        // Type 2 builds an item row. Every other type, which getItemViewType only gives as 1,
        // inflates the load-more footer.
        switch (viewType) {
            case 2:
                view = layoutInflater.inflate(R.layout.list_item_detail_shops_list, parent, false);
                viewHolder = new ItemHolder(view);
                break;

            default:
                view = layoutInflater.inflate(R.layout.load_more_lay, parent, false);
                viewHolder = new ViewHolderLoadMore(view);
                break;


        }

        return viewHolder;
    }


    @Override
    public int getItemViewType(int position) {
        // With five shops and isMore true, positions 0 to 4 return 2, and position 5, equal to the
        // size, returns 1 for the footer.
        if (isMore){
            if (position == shopsCategoryArrayList.size()) {
                return 1;
            }
        }

            return 2;

    }


    @Override
    public int getItemCount() {
        if (isMore){
            // One more than the list size leaves room for the footer at index size. An empty list
            // with isMore still gives one row, the footer alone.
            return shopsCategoryArrayList.size()+1;
        } else {

            return shopsCategoryArrayList.size();
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Holders are told apart by class, not by view type, so any holder that is not an
        // ItemHolder is cast to the footer holder.
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Fonts are set on every bind for the shop, row, place and phone views. The sector
            // view keeps the font its layout gives it.
            itemHolder.listDetailShopsShop.setTypeface(CustomFontHelper.getCustomFont("Geo", context));
            itemHolder.listDetailShopsQueue.setTypeface(CustomFontHelper.getCustomFont("Geo", context));
            itemHolder.listDetailShopsPlace.setTypeface(CustomFontHelper.getCustomFont("Geo", context));
            itemHolder.listDetailShopsPhone.setTypeface(CustomFontHelper.getCustomFont("Geo", context));
            // getImage is read outside any try, so a null image here throws from equals. An empty
            // image skips displayImage and shows the placeholder, so a recycled holder drops the
            // image of the shop it showed before.
            if (!shopsCategoryArrayList.get(position).getImage().equals("")) {

                String urlThumnail = shopsCategoryArrayList.get(position).getImage();

                // displayImage loads asynchronously and is tied to this ImageView, so a later
                // request for the same view replaces an earlier one still in progress.
                imageLoader.displayImage(urlThumnail, itemHolder.listDetailShopsImage);
            } else {
                // Cancelling the pending load keeps a previous shop's image request from finishing
                // into this view after the placeholder is set.
                imageLoader.cancelDisplayTask(itemHolder.listDetailShopsImage);
                itemHolder.listDetailShopsImage.setImageResource(R.drawable.image_placeholder);
            }
            // Each text field follows the same rule. Empty text hides its view, and so does any
            // exception, such as a null getter result failing on length(). A shown field is set
            // back to VISIBLE, since a recycled holder may have had it hidden.
            try {
                if (shopsCategoryArrayList.get(position).getTitle().length() > 0) {
                    itemHolder.listDetailShopsShop.setVisibility(View.VISIBLE);
                    itemHolder.listDetailShopsShop.setText("მაღაზია : " + shopsCategoryArrayList.get(position).getTitle());
                } else {
                    itemHolder.listDetailShopsShop.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                itemHolder.listDetailShopsShop.setVisibility(View.GONE);
            }
            try {
                if (shopsCategoryArrayList.get(position).getRow().length() > 0) {
                    itemHolder.listDetailShopsQueue.setVisibility(View.VISIBLE);
                    itemHolder.listDetailShopsQueue.setText("რიგი : " + shopsCategoryArrayList.get(position).getRow());
                } else {
                    itemHolder.listDetailShopsQueue.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                itemHolder.listDetailShopsQueue.setVisibility(View.GONE);
            }
            try {
                if (shopsCategoryArrayList.get(position).getPlace().length() > 0) {
                    itemHolder.listDetailShopsPlace.setVisibility(View.VISIBLE);
                    itemHolder.listDetailShopsPlace.setText("ადგილი : " + shopsCategoryArrayList.get(position).getPlace());
                } else {
                    itemHolder.listDetailShopsPlace.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                itemHolder.listDetailShopsPlace.setVisibility(View.GONE);
            }
            try {
                if (shopsCategoryArrayList.get(position).getPhone().length() > 0) {
                    itemHolder.listDetailShopsPhone.setVisibility(View.VISIBLE);
                    itemHolder.listDetailShopsPhone.setText("ტელ : " + shopsCategoryArrayList.get(position).getPhone());
                } else {
                    itemHolder.listDetailShopsPhone.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                itemHolder.listDetailShopsPhone.setVisibility(View.GONE);
            }

            try {
                // The sector value goes into the view held as listDetailShopsCategory, under the
                // same hide-on-empty rule as the fields above.
                if (shopsCategoryArrayList.get(position).getSector().length() > 0) {
                    itemHolder.listDetailShopsCategory.setVisibility(View.VISIBLE);
                    itemHolder.listDetailShopsCategory.setText("სექტორი : " + shopsCategoryArrayList.get(position).getSector());
                } else {
                    itemHolder.listDetailShopsCategory.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                itemHolder.listDetailShopsCategory.setVisibility(View.GONE);
            }
            // The number is one-based, so position 0 shows "1". It is set even when hidden, and
            // visibility is set both ways so a recycled row follows the current isMyshops.
            itemHolder.listMyShopsNumber.setText("" + (position + 1));
            if (isMyshops) {
                itemHolder.listMyShopsNumber.setVisibility(View.VISIBLE);
            } else {
                itemHolder.listMyShopsNumber.setVisibility(View.GONE);
            }

        }else{
            ViewHolderLoadMore itemHolder = (ViewHolderLoadMore) holder;
            // The footer binding only applies the caps font; the footer has no listener attached
            // in this adapter.
            itemHolder.loadmoreText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", context));


        }
    }


    /**
     * Holder for the load_more_lay footer. Being static, it keeps no reference to the adapter and
     * only looks up its root, text and indicator views.
     */
    static class ViewHolderLoadMore extends RecyclerView.ViewHolder{
        private RelativeLayout loadmoreRoot;
        private TextView loadmoreText;
        private AVLoadingIndicatorView loadmoreImdicator;

        public ViewHolderLoadMore (View itemView){
            super(itemView);
            loadmoreRoot = (RelativeLayout) itemView.findViewById(R.id.loadmore_lay);
            loadmoreText = (TextView) itemView.findViewById(R.id.loadmore_text);
            loadmoreImdicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadmore_imdicator);
        }

    }


    /**
     * Looks up each row view once at creation so binds do not search the layout again, and
     * registers itself as the row's click listener.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout listDetailShopsLay;
        ImageView listDetailShopsImage;
        TextView listDetailShopsShop;
        TextView listDetailShopsQueue;
        TextView listDetailShopsPlace;
        TextView listDetailShopsPhone;
        TextView listMyShopsNumber;
        TextView listDetailShopsCategory;

        public ItemHolder(View itemView) {
            super(itemView);

            listDetailShopsLay = (LinearLayout) itemView.findViewById(R.id.list_detail_shops_lay);
            listDetailShopsImage = (ImageView) itemView.findViewById(R.id.list_detail_shops_image);
            listDetailShopsShop = (TextView) itemView.findViewById(R.id.list_detail_shops_shop);
            listDetailShopsQueue = (TextView) itemView.findViewById(R.id.list_detail_shops_queue);
            listDetailShopsPlace = (TextView) itemView.findViewById(R.id.list_detail_shops_place);
            listDetailShopsPhone = (TextView) itemView.findViewById(R.id.list_detail_shops_phone);
            listMyShopsNumber = (TextView) itemView.findViewById(R.id.list_my_shops_number);
            listDetailShopsCategory = (TextView) itemView.findViewById(R.id.list_detail_shops_category);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
