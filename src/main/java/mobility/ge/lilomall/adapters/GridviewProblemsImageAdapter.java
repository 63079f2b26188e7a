/*
 * Feeds a GridView with one cell per string in images, inflating grid_image_lay for a new cell or
 * reusing the recycled view the GridView passes in.
 */
package mobility.ge.lilomall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import mobility.ge.lilomall.R;

public class GridviewProblemsImageAdapter extends BaseAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private ImageView storeProductImage;
    private TextView storeProductPrice;
    private TextView storeProductDescription;
    private ArrayList<String> images;

    public GridviewProblemsImageAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
        // Initializes the shared ImageLoader singleton with a default configuration; an earlier
        // initialization elsewhere is kept by the library.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        // One grid cell per image string; an empty list gives an empty grid.
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return R.layout.grid_image_lay;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View grid;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means no recycled cell is available. The layout is then inflated with
        // no parent, so its root's layout attributes are not applied.
        if (convertView == null) {
            grid = new View(context);
            grid = inflater.inflate(R.layout.grid_image_lay, null);

        } else {
            grid = convertView;

        }
        ImageView gridImage = (ImageView) grid.findViewById(R.id.grid_image);
        ImageView gridRemoveImage = (ImageView) grid.findViewById(R.id.grid_remove_image);


        return grid;
    }
}
