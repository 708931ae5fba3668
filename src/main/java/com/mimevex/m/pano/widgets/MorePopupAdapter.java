/*
 * List adapter for the "more" popup, with one row for each GlobalHelper.moreIcons entry. Rows 0
 * and 1 show toggles bound to vrMode and sensorMode. Rows 2 to 4 hide their toggle and act as
 * tappable rows. Both kinds of click go through onClick, which reports the row position to the
 * OnMoreItemListener. Callers set the modes with setVrMode and setSensorMode, and the rows pick
 * them up on the next getView. A message with what 1 sent to refreshHandler triggers that redraw.
 */
package com.mimevex.m.pano.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.media.GlobalHelper;
import app.media.util.Logger;

import com.mimevex.m.pano.R;

public class MorePopupAdapter extends BaseAdapter implements View.OnClickListener {

    private OnMoreItemListener listener;
    private Context context;
    private LayoutInflater inflater;
    private boolean vrMode = false;
    private boolean sensorMode = false;
    private MoreItemHolder holder;

    private final int viewTypes = 1;

    /**
     * Bound to the thread that built the adapter. A message with what 1 makes DataRefreshHandler
     * call notifyDataSetChanged, so other threads can request a redraw.
     */
    Handler refreshHandler;

    public MorePopupAdapter(Context context) {
        super();
        refreshHandler = new DataRefreshHandler(this);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnMoreItemListener listener) {
        this.listener = listener;
    }

    public void setSensorMode(boolean isSensor) {
        sensorMode = isSensor;
    }

    public void setVrMode(boolean VRMode) {
        Logger.debug("MorePopupListViewAdapter","setVRMode ------- VRMode:" + VRMode);
        this.vrMode = VRMode;
    }

    @Override
    public int getCount() {
        // The icon array sets the row count, so GlobalHelper.moreLabels must have at least as many
        // entries, or getView fails on the last rows.
        return GlobalHelper.moreIcons.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View-holder pattern: lookups run once per inflated row, and recycled rows hand their
        // holder back through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.more_popupwindow, null);
            holder = new MoreItemHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_show_more);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_show_more);
            holder.hintText = (TextView) convertView.findViewById(R.id.iv_show_more1);
            holder.toggle = (ToggleButton) convertView.findViewById(R.id.tb_show_more);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.re_show_more_popup);
            convertView.setTag(holder);
        } else {
            holder = (MoreItemHolder) convertView.getTag();
        }

        // Resets the per-row state first because ListView recycles rows. For example, a view last
        // used for position 3 arrives with its toggle hidden and a row listener attached.
        holder.toggle.setVisibility(View.VISIBLE);
        holder.toggle.setOnClickListener(this);
        // onClick reads this tag back as the row position.
        holder.toggle.setTag(position);
        holder.toggle.setChecked(false);
        holder.hintText.setVisibility(View.GONE);

        // Row 0 is the VR toggle. Its row area gets no listener, so only the toggle itself
        // responds.
        if (position == 0) {
            Logger.info("MorePopupListViewAdapter","setcheck vrmode --- " + vrMode);
            holder.toggle.setChecked(vrMode);
            holder.itemLayout.setOnClickListener(null);
        }
        if (position == 1) {
            Logger.info("MorePopupListViewAdapter","setcheck isSensor --- " + sensorMode);
            holder.itemLayout.setOnClickListener(null);
            // In VR mode the sensor toggle can't be tapped, though it still shows sensorMode.
            if (vrMode) {
                holder.toggle.setClickable(false);
            }
            holder.toggle.setChecked(sensorMode);
        }
        // Rows 2 to 4 report taps on the whole row area, tagged with the position, and hide the
        // toggle.
        if (position == 2 || position == 3 || position == 4) {
            holder.itemLayout.setOnClickListener(this);
            holder.itemLayout.setTag(position);
            holder.toggle.setVisibility(View.GONE);
        }
        holder.titleText.setText(GlobalHelper.moreLabels[position]);
        holder.iconView.setImageResource(GlobalHelper.moreIcons[position]);
        return convertView;
    }

    /**
     * The view id decides which kind of click this is, since the adapter listens to both toggles
     * and row areas.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tb_show_more) {
            if (listener != null) {
                ToggleButton tb = (ToggleButton) v;
                int position = (Integer) tb.getTag();
                // ToggleButton flips its state before calling the click listener, so this is the
                // state the user just chose.
                boolean isChecked = tb.isChecked();
                listener.onItemToggled(position, isChecked);
            }
        } else if (v.getId() == R.id.re_show_more_popup) {
            if (listener != null) {
                int position = (Integer) ((RelativeLayout) v).getTag();
                // Plain rows have no state. Tapping row 3, for example, calls onItemToggled(3,
                // false).
                listener.onItemToggled(position, false);
            }
        }

    }

    /**
     * Receives the row position plus the new toggle state, or false for rows 2 to 4.
     */
    public interface OnMoreItemListener {
        public void onItemToggled(int position, boolean isChecked);
    }

    /**
     * Caches the row's subviews; it is stored as the inflated view's tag.
     */
    private class MoreItemHolder {
        private TextView hintText;
        private TextView titleText;
        private ImageView iconView;
        private ToggleButton toggle;
        private RelativeLayout itemLayout;
    }

}
