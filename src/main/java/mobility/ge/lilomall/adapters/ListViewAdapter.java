package mobility.ge.lilomall.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.entity.TodoListItem;
import mobility.ge.lilomall.fonts.CustomFontHelper;

public class ListViewAdapter extends BaseSwipeAdapter {
	private Context mContext;
	/**
	 * Shared with the caller: check taps write setChecked straight into these objects.
	 */
	private ArrayList<TodoListItem> lines = new ArrayList<TodoListItem>();
	/**
	 * When true, each row shows the top delete icon.
	 */
	boolean delete = false;
	boolean add = false;
	/**
	 * Points at the text view of the row generated most recently; fillValues reads it right after
	 * generateView builds that same row.
	 */
	TextView topWrapperText;
	View mConvertView = null;
	static String title = "a";
	private static final String TAG = "ListViewAdapter";

	public ListViewAdapter(Context mContext, boolean delete,
			ArrayList<TodoListItem> lines, boolean add, Fragment fragment) {
		super();

		this.lines = lines;
		this.add = add;
		this.mContext = mContext;
		this.delete = delete;
		// The fragment must implement ListViewClickListener. If it does not, the failed cast is
		// logged, mCallback stays null, and the first row click throws NullPointerException.
		try {
			mCallback = (ListViewClickListener) fragment;
		} catch (ClassCastException e) {
			Log.e(TAG, "ListViewAdapter: ",e );
		}
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.sample1;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		// Inflated with no parent, so the root's layout attributes from listview_item are not
		// applied.
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.listview_item, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		LinearLayout bottomWrapper = (LinearLayout) v.findViewById(R.id.bottom_wrapper);
		ImageView bottomWrapperImage = (ImageView) v.findViewById(R.id.bottom_wrapper_image);
		LinearLayout topWrapperLay = (LinearLayout) v.findViewById(R.id.top_wrapper_lay);
		final LinearLayout topWrapperContentLay = (LinearLayout) v.findViewById(R.id.top_wrapper_content_lay);
		final ImageView topWrapperImageCheckmark = (ImageView) v.findViewById(R.id.top_wrapper_image_checkmark);
		final ImageView topWrapperImageNoCheckmark = (ImageView) v.findViewById(R.id.top_wrapper_image_no_checkmark);
		topWrapperText = (TextView) v.findViewById(R.id.top_wrapper_text);
		final ImageView topWrapperImageDelete = (ImageView) v.findViewById(R.id.top_wrapper_image_delete);
		final ImageView topWrapperOpen = (ImageView) v.findViewById(R.id.top_wrapper_open);
		final ImageView topWrapperClose = (ImageView) v.findViewById(R.id.top_wrapper_close);
		// The open and close buttons swap visibility, so only the one matching the next possible
		// action is shown.
		topWrapperOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				swipeLayout.open(true);
				topWrapperClose.setVisibility(View.VISIBLE);
				topWrapperOpen.setVisibility(View.GONE);
			}
		});
		topWrapperClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				swipeLayout.close(true);
				topWrapperClose.setVisibility(View.GONE);
				topWrapperOpen.setVisibility(View.VISIBLE);
			}
		});
		
		
		if (delete) {
			topWrapperImageDelete.setVisibility(View.VISIBLE);
			topWrapperImageCheckmark.setVisibility(View.GONE);
			topWrapperImageNoCheckmark.setVisibility(View.GONE);
		} else {
			topWrapperImageDelete.setVisibility(View.GONE);
		}
		
		
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		
		// User swipes are off, so the row moves only through the open and close buttons, and a
		// double tap closes it.
		swipeLayout.setSwipeEnabled(false);
		swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {

			@Override
			public void onDoubleClick(SwipeLayout layout, boolean surface) {
				swipeLayout.close(true);
			}
		});
		
		// The checked state is read from which icon is visible, not from the item. With the
		// checkmark GONE, a tap calls onListCheckClick(v, position, true), stores 1, then shows
		// the checkmark. The callback runs before setChecked, so it still sees the old value in
		// lines.
		topWrapperImageCheckmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topWrapperImageCheckmark.getVisibility()==View.GONE) {	
					mCallback.onListCheckClick(v, position,true);
					lines.get(position).setChecked(1);
					topWrapperImageCheckmark.setVisibility(View.VISIBLE);
					topWrapperImageNoCheckmark.setVisibility(View.GONE);
				} else {
					mCallback.onListCheckClick(v, position,false);
					lines.get(position).setChecked(0);
					topWrapperImageCheckmark.setVisibility(View.GONE);
					topWrapperImageNoCheckmark.setVisibility(View.VISIBLE);

				}
			}
		});
		// Uses the same toggle as the checkmark listener, keyed on the checkmark's visibility, so
		// a tap on either icon flips the state.
		topWrapperImageNoCheckmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topWrapperImageCheckmark.getVisibility()==View.GONE) {	
					mCallback.onListCheckClick(v, position,true);
					lines.get(position).setChecked(1);
					topWrapperImageCheckmark.setVisibility(View.VISIBLE);
					topWrapperImageNoCheckmark.setVisibility(View.GONE);
				} else {
					mCallback.onListCheckClick(v, position,false);
					lines.get(position).setChecked(0);
					topWrapperImageCheckmark.setVisibility(View.GONE);
					topWrapperImageNoCheckmark.setVisibility(View.VISIBLE);

				}
			}
		});
		// The top delete icon reports isDelete true, and the icon under the swipe surface reports
		// false.
		topWrapperImageDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onListClick(v, position,true);
			}
		});
		bottomWrapperImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onListClick(v,position,false);
			}
		});

		// Runs after the delete-mode block, so one check icon is made visible again even when
		// delete is true. A checked value of 1 shows the checkmark, and any other value shows the
		// empty icon.
		if (lines.get(position).getChecked()==1) {
			topWrapperImageNoCheckmark.setVisibility(View.GONE);
			topWrapperImageCheckmark.setVisibility(View.VISIBLE);
		} else {
			topWrapperImageNoCheckmark.setVisibility(View.VISIBLE);
			topWrapperImageCheckmark.setVisibility(View.GONE);
		}
		topWrapperText.setText(lines.get(position).getName());
		
		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// generateView binds the row to its position, so every row is generated anew rather than
		// reusing a row made for another item
		return super.getView(position, null, parent);
	}

	@Override
	public void fillValues(int position, View convertView) {
		// topWrapperText is the row generateView has just built, because BaseSwipeAdapter's
		// getView calls fillValues right after generateView.
		topWrapperText.setTypeface(CustomFontHelper.getCustomFont("Geo", mContext));
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so a row's id changes when an item before it is
		// removed.
		return position;
	}

	class ViewHolder {
		EditText caption;
	}

	/**
	 * Set in the constructor from the fragment; every button listener in generateView calls it.
	 */
	ListViewClickListener mCallback;

	public interface ListViewClickListener {
		void onListClick(View v, int position, boolean isDelete);
		/**
		 * isChecked is the state the tap switches the item to, before the item itself is updated.
		 */
		void onListCheckClick(View view, int position, boolean isChecked);
	}

	
}
