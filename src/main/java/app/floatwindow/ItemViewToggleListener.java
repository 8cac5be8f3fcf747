/*
 * Flips the item view's toggle switch on each click, so tapping the attached view acts like
 * tapping the switch.
 */
package app.floatwindow;

import android.view.View;

import com.jalbevo.timewindow.ItemView;

public final class ItemViewToggleListener implements View.OnClickListener {
    public final ItemView itemView;

    public ItemViewToggleListener(ItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        itemView.toggleSwitch.setChecked(!itemView.toggleSwitch.isChecked());
    }
}
