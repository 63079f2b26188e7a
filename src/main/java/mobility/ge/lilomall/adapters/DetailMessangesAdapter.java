/*
 * Binds Messanges items to rows. Each row's side and background colour depend only on from_admin,
 * and both are set on every bind. The adapter reads the list it was given and does not copy it.
 */
package mobility.ge.lilomall.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.entity.Messanges;
import mobility.ge.lilomall.fonts.CustomFontHelper;

/**
 * Messages of one thread, one per row: the mall's (from_admin "1") on the start side in the admin
 * colour, the user's on the end side in the user colour.
 */
public class DetailMessangesAdapter extends RecyclerView.Adapter<DetailMessangesAdapter.ItemHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<Messanges> items;

    public DetailMessangesAdapter(Context context, ArrayList<Messanges> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.detail_messanges_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Messanges messange = items.get(position);
        // Anything other than exactly "1", including null, counts as the user's message.
        boolean fromMall = "1".equals(messange.getFrom_admin());
        // The colour and the gravity are set in both cases because a recycled holder may last have
        // shown the other side.
        holder.detailMessangesItemLay.setBackgroundColor(ContextCompat.getColor(context,
                fromMall ? R.color.message_admin : R.color.message_user));
        // Gravity on the row layout moves its children, the text and date, to the start or end
        // edge.
        holder.detailMessangesItemLay.setGravity(fromMall ? Gravity.START : Gravity.END);
        holder.detailMessangesItemText.setText(messange.getText());
        holder.detailMessangesItemDate.setText(messange.getDate());
        // The font is applied on every bind so that recycled views get it too.
        holder.detailMessangesItemText.setTypeface(CustomFontHelper.getCustomFont("Geo", context));
        holder.detailMessangesItemDate.setTypeface(CustomFontHelper.getCustomFont("Geo", context));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        LinearLayout detailMessangesItemLay;
        TextView detailMessangesItemText;
        TextView detailMessangesItemDate;

        ItemHolder(View itemView) {
            super(itemView);
            detailMessangesItemLay = (LinearLayout) itemView.findViewById(R.id.detail_messanges_item_lay);
            detailMessangesItemText = (TextView) itemView.findViewById(R.id.detail_messanges_item_text);
            detailMessangesItemDate = (TextView) itemView.findViewById(R.id.detail_messanges_item_date);
        }
    }
}
