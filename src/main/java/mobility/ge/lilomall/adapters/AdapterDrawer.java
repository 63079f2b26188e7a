/*
 * Adapts a list of Information entries into a drawer. getItemViewType marks position 0 as the
 * header, and onCreateViewHolder and onBindViewHolder branch on that type. getItemCount adds one
 * row for the header, and every later position reads data at an offset of one.
 */
package mobility.ge.lilomall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.entity.Information;
import mobility.ge.lilomall.fonts.CustomFontHelper;

/**
 * Drawer list: a header row at position 0, then one row per entry (position p shows entry p - 1).
 * Taps are handled by the drawer's RecyclerTouchListener, not here.
 */
public class AdapterDrawer extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private final Context context;
    private final LayoutInflater inflater;
    private final List<Information> data;
    /**
     * Read on each header bind to pick its title; it is fixed for the adapter's life.
     */
    private final boolean main;

    /**
     * main true titles the header "my mall" (logged-in shell), false "lilo mall". The token is not
     * shown.
     */
    public AdapterDrawer(Context context, List<Information> data, boolean main, String token) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.main = main;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is an entry.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.drawer_header, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.drawer_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // The title and font are set on every bind because a holder may be rebound.
            headerHolder.drawerHeaderText.setText(main ? R.string.my_mall : R.string.lilo_mall);
            headerHolder.drawerHeaderText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", context));
        } else {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Position 1 shows data.get(0), and with 3 entries position 3 shows data.get(2).
            Information current = data.get(position - 1);
            itemHolder.drawerRowIcon.setImageResource(current.getIconId());
            itemHolder.drawerRowTitle.setText(current.getTitle());
            itemHolder.drawerRowTitle.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", context));
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the header, so an empty list still shows one row.
        return data.size() + 1;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout drawerHeaderLay;
        ImageView drawerHeaderImage;
        TextView drawerHeaderText;

        HeaderHolder(View itemView) {
            super(itemView);
            drawerHeaderLay = (LinearLayout) itemView.findViewById(R.id.drawer_header_lay);
            drawerHeaderImage = (ImageView) itemView.findViewById(R.id.drawer_header_image);
            drawerHeaderText = (TextView) itemView.findViewById(R.id.drawer_header_text);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView drawerRowIcon;
        TextView drawerRowTitle;

        ItemHolder(View itemView) {
            super(itemView);
            drawerRowIcon = (ImageView) itemView.findViewById(R.id.drawer_row_icon);
            drawerRowTitle = (TextView) itemView.findViewById(R.id.drawer_row_title);
        }
    }
}
