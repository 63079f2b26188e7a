/*
 * Callback for a tap or long press on the item at a given position.
 */
package mobility.ge.lilomall.clicklistener;

import android.view.View;

public interface ClickListener {
    public void onClick(View view, int position);
    public void onLongClick(View view, int position);
}
