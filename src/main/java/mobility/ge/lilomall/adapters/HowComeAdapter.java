/*
 * Lists ShopsCategory entries as numbered rows in a RecyclerView, highlights one row in the
 * primary color, and reports taps to a HowComeFragment through HowComeClickListener. lastPosition
 * holds the highlighted index. A row tap stores the tapped position there and passes the old and
 * new indexes to the callback, which must rebind those rows for the highlight to move. With
 * isMore, a load-more row is added at the index equal to the list size. Tapping it disables it and
 * calls the same callback with isLoadMore true.
 */
package mobility.ge.lilomall.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.entity.ShopsCategory;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.fragments.HowComeFragment;

public class HowComeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Context context;
	private boolean isLogined;
	private int selectedPosition = 0;
    /**
     * Index of the highlighted row. Starting at 0 highlights the first row before any tap.
     */
    private int lastPosition = 0;
	LayoutInflater inflater;
	private static final int TYPE_ITEM = 1;


    private ArrayList<ShopsCategory> shopsCategoryArrayList = new ArrayList<>();
    private boolean isMore;
    /**
     * The fragment becomes the click callback. With a null fragment, the first tap on any row or
     * on the footer throws NullPointerException.
     */
    public HowComeAdapter(Context context, int selectedPosition,
                          HowComeFragment fragment, ArrayList<ShopsCategory> shopsCategoryArrayList,
                          boolean isMore) {
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.shopsCategoryArrayList = shopsCategoryArrayList;

        inflater = LayoutInflater.from(context);
        this.isMore = isMore;
		try {
			mCallBack = fragment;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	HowComeClickListener mCallBack;
	public interface HowComeClickListener {
		/**
		 * position is the tapped index. lastPosition is the row highlighted before the tap, or the
		 * same index again for a footer tap. isLoadMore tells footer taps from row taps.
		 */
		void onHowComeClicked(int position, int lastPosition,boolean isLoadMore);
	}

    /**
     * Reports position - 1 as removed without touching the list; the owner must already have
     * removed that item from the shared list.
     */
    public void delete(int position){
        notifyItemRemoved(position-1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        // Type 2 makes an item row, and any other type makes the footer.
        switch (viewType) {
            case 2:
                view = inflater.inflate(R.layout.fragment_how_come_list_item, parent, false);
                viewHolder = new ItemHolder(view);
                break;

            default:
                view = inflater.inflate(R.layout.load_more_lay, parent, false);
                viewHolder = new ViewHolderLoadMore(view);
                break;


        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // With ten entries and isMore true, position 10 is the footer with type 1, and positions 0
        // to 9 are rows with type 2.
        if (isMore){
            if (position == shopsCategoryArrayList.size()) {
                return 1;
            }
        }

            return 2;

    }
	@Override
	public int getItemCount() {
        // Counts the footer as one extra row, so an empty list with isMore true still shows the
        // footer.
        if (isMore){
            return shopsCategoryArrayList.size()+1;
        } else {

            return shopsCategoryArrayList.size();
        }
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder mholder, final int position) {
		if (mholder instanceof  ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) mholder;
            itemHolder.howComeListItemLay.setBackgroundColor(Color.WHITE);
            // Both branches set the background and both text colors, because a recycled holder may
            // arrive still painted as the highlighted row.
            if (lastPosition == position) {
                itemHolder.howComeListItemLay.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                itemHolder.howComeListItemTitle.setTextColor(Color.WHITE);
                itemHolder.howComeListItemText.setTextColor(Color.WHITE);
            } else {
                itemHolder.howComeListItemLay.setBackgroundColor(Color.WHITE);
                itemHolder.howComeListItemTitle.setTextColor(ContextCompat.getColor(context,R.color.colorPrimaryText));
                itemHolder.howComeListItemText.setTextColor(ContextCompat.getColor(context,R.color.colorSecondaryText));
            }


            itemHolder.howComeListItemTitle.setText(shopsCategoryArrayList.get(position).getPhone());
            itemHolder.howComeListItemText.setText(shopsCategoryArrayList.get(position).getTitle());

            // Replaces the title with a one-based row number, so position 0 shows "N : 1".
            itemHolder.howComeListItemTitle.setText("N : " + (position + 1));
            itemHolder.howComeListItemTitle.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", context));
            itemHolder.howComeListItemText.setTypeface(CustomFontHelper.getCustomFont("Geo", context));
            // The listener captures the position from this bind, so after the list changes the
            // owner must rebind rows or taps report stale indexes.
            itemHolder.howComeListItemLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving the old index before overwriting lastPosition lets the callback
                    // refresh both the row losing the highlight and the one gaining it. With row 0
                    // highlighted, tapping row 3 calls onHowComeClicked(3, 0, false).
                    int previousPosition = lastPosition;
                    lastPosition = position;
                    mCallBack.onHowComeClicked(position, previousPosition,false);
                }
            });
        } else {
            final ViewHolderLoadMore holder = (ViewHolderLoadMore) mholder;
            holder.loadmoreText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", context));
            holder.loadmoreRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning clickability off blocks repeated load requests from this footer. The
                    // next bind calls setOnClickListener, which makes the view clickable again.
                    holder.loadmoreRoot.setClickable(false);
                    // Here position equals the list size, for example 10 with ten rows loaded, and
                    // it is passed as both indexes.
                    mCallBack.onHowComeClicked(position, position,true);
                }
            });


        }

	}

	/**
	 * Footer holder, static so it keeps no reference to the adapter; binding reads its root and
	 * text views.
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
	 * Row holder that looks up the layout, title and text views once; row taps are handled by the
	 * listener set in onBindViewHolder.
	 */
	private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		LinearLayout howComeListItemLay;
        TextView howComeListItemTitle;
        TextView howComeListItemText;

		public ItemHolder(View itemView) {
			super(itemView);
			howComeListItemLay = (LinearLayout) itemView.findViewById(R.id.how_come_list_item_lay);
            howComeListItemTitle = (TextView) itemView.findViewById(R.id.how_come_list_item_title);
            howComeListItemText = (TextView) itemView.findViewById(R.id.how_come_list_item_text);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

        }
    }
}
