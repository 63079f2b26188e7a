/*
 * Turns a caller-supplied list of Messanges into RecyclerView rows, optionally followed by one
 * load-more footer. getItemCount and getItemViewType both decide where the footer goes from isMore
 * and the list size. onCreateViewHolder maps the returned type to a holder class, and
 * onBindViewHolder tells the two kinds apart with instanceof. A message row is filled with a date,
 * a title, a fixed sender label and a read or unread icon. The list is held by reference, so the
 * caller's changes appear here only after a notify call.
 */
package mobility.ge.lilomall.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.entity.Messanges;
import mobility.ge.lilomall.fonts.CustomFontHelper;

/**
 * Lists messages plus, when isMore is set, one extra trailing load-more row.
 * View type TYPE_LOAD_MORE (1) marks that footer, and every message row gets
 * TYPE_LOAD_MORE + 1 (2).
 */
public class MessangesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_LOAD_MORE = 1;
    private boolean isLogined;
    private int selectedPosition = 0;
    ArrayList<Messanges> messangesArrayList = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    boolean isMore;

    /**
     * The inflater is built once here and reused by every onCreateViewHolder call.
     */
    public MessangesAdapter(Context context, int selectedPosition, ArrayList<Messanges> messangesArrayList,boolean isMore) {
        this.context = context;
        this.isMore = isMore;
        this.messangesArrayList=messangesArrayList;
        this.selectedPosition = selectedPosition;
        inflater = LayoutInflater.from(context);
    }




    /**
     * Only notifies RecyclerView of a removal at position - 1, so delete(4) reports row 3;
     * messangesArrayList itself is left as it is.
     */
    public void delete(int position) { //removes the row
        notifyItemRemoved(position-1);
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Only TYPE_LOAD_MORE gets the footer layout; every other type, in practice TYPE_LOAD_MORE
        // + 1, falls through to the message-row layout.
        switch (viewType) {
            case TYPE_LOAD_MORE: {
                View view = inflater.inflate(R.layout.load_more_lay, parent, false);
                holder = new ViewHolderLoadMore(view);
                break;
            }
            default: {
                View view = inflater.inflate(R.layout.fragment_messanges_list_item, parent, false);
                holder = new ItemHolder(view);
                break;
            }


        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // With isMore set, the footer sits one past the last message: for three messages,
        // positions 0 to 2 return 2 and position 3 returns 1. With isMore clear, position never
        // reaches the list size, so every row is a message.
        return isMore && position == messangesArrayList.size() ? TYPE_LOAD_MORE : TYPE_LOAD_MORE + 1;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer when isMore is set, so 3 messages give 4 rows; an empty
        // list with isMore set still yields a single footer row.
        return isMore?messangesArrayList.size() + 1:messangesArrayList.size();
    }




    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Branches on the holder class rather than the view type; the two agree because
        // onCreateViewHolder builds ItemHolder for every non-footer type.
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;

            // Typefaces are reapplied on every bind, so each row fetches them from
            // CustomFontHelper again.
            itemHolder.messangesListItemSender.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",context));
            itemHolder.messangesListItemMessange.setTypeface(CustomFontHelper.getCustomFont("Geo",context));
            itemHolder.messangesListItemDate.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",context));
            itemHolder.messangesListItemDate.setText(messangesArrayList.get(position).getDate());
            itemHolder.messangesListItemMessange.setText(messangesArrayList.get(position).getTitle());


            // Every message row shows the same sender label; no per-message sender is read.
            itemHolder.messangesListItemSender.setText("Example Store");

               // getSeen() must be non-null. Only the exact string "1" shows the read icon, and any
               // other value the new-message icon.
               if(messangesArrayList.get(position).getSeen().equals("1")){
                   itemHolder.messangesListItemImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.old_mesaage));
               } else {
                   itemHolder.messangesListItemImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_message_new));
               }

        } else {
            // The footer only gets its font; no click handling is attached to it here.
            ViewHolderLoadMore itemHolder = (ViewHolderLoadMore) holder;
            itemHolder.loadmoreText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",context));
        }


    }


    /**
     * Caches a message row's child views once per inflated layout so that binds skip findViewById,
     * and registers itself as the row's click listener.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout messangesListItemLay;
        ImageView messangesListItemImage;
        TextView messangesListItemSender;
        TextView messangesListItemMessange;
        TextView messangesListItemDate;

        public ItemHolder(View itemView) {
            super(itemView);

            messangesListItemLay = (LinearLayout) itemView.findViewById(R.id.messanges_list_item_lay);
            messangesListItemImage = (ImageView) itemView.findViewById(R.id.messanges_list_item_image);
            messangesListItemSender = (TextView) itemView.findViewById(R.id.messanges_list_item_sender);
            messangesListItemMessange = (TextView) itemView.findViewById(R.id.messanges_list_item_messange);
            messangesListItemDate = (TextView) itemView.findViewById(R.id.messanges_list_item_date);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }



    /**
     * Holds the footer's root, text and loading indicator, found once when the footer layout is
     * inflated.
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
