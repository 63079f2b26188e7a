package mobility.ge.lilomall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.fonts.CustomFontHelper;

/**
 * Shows seven shop rows, fewer after deletes, with one view type. No data list backs the rows, so
 * only the position is bound.
 */
public class MyShopsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    private boolean isLogined;
    private int selectedPosition = 0;
    private int itemCount = 7;
    Context context;
    LayoutInflater inflater;

    public MyShopsAdapter(Context context, int selectedPosition) {
        this.context = context;
        this.selectedPosition = selectedPosition;
        inflater = LayoutInflater.from(context);
    }





    /**
     * Removes a row and notifies RecyclerView of the removal at position - 1; delete(3) reports
     * row 2. The row count drops by one.
     */
    public void delete(int position) { //removes the row
        itemCount--;
        notifyItemRemoved(position-1);
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.my_shops_list_item, parent, false);
        ItemHolder holder = new ItemHolder(view);

        return holder;
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {


            ItemHolder itemHolder = (ItemHolder) holder;

            itemHolder.listMyShopsShop.setTypeface(CustomFontHelper.getCustomFont("Geo",context));
            itemHolder.listMyShopsQueue.setTypeface(CustomFontHelper.getCustomFont("Geo",context));
            itemHolder.listMyShopsPlace.setTypeface(CustomFontHelper.getCustomFont("Geo",context));
            itemHolder.listMyShopsNumber.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",context));

            // The number is 1-based: position 0 shows "1" and the last of 7 rows shows "7".
            // Concatenating with "" makes it text, because setText(int) would treat the int as a
            // resource id.
            itemHolder.listMyShopsNumber.setText(""+(position+1));

    }





    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, and onCreateViewHolder ignores viewType.
        return  TYPE_ITEM;
    }


    @Override
    public int getItemCount() {
        // The count starts at 7, independent of any data, and drops with each delete. It is also
        // the highest row number shown.
        return itemCount;
    }


    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView listMyShopsNumber;
    LinearLayout listMyShopsLay;
    ImageView listMyShopsImage;
    TextView listMyShopsShop;
    TextView listMyShopsQueue;
    TextView listMyShopsPlace;
    public ItemHolder(View itemView) {
        super(itemView);
        listMyShopsNumber = (TextView) itemView.findViewById(R.id.list_my_shops_number);
        listMyShopsLay = (LinearLayout) itemView.findViewById(R.id.list_my_shops_lay);
        listMyShopsImage = (ImageView) itemView.findViewById(R.id.list_my_shops_image);
        listMyShopsShop = (TextView) itemView.findViewById(R.id.list_my_shops_shop);
        listMyShopsQueue = (TextView) itemView.findViewById(R.id.list_my_shops_queue);
        listMyShopsPlace = (TextView) itemView.findViewById(R.id.list_my_shops_place);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }
}
}
