/*
 * Supplies ListView rows from a string array. Each row shows its text and, when check marks are
 * on, a tick image for the row at selectedIndex and an untick image for the others. Callers change
 * the items, the selection or the check visibility through setters, then must call
 * notifyDataSetChanged so the list redraws; the dialog in this package does so after each setter.
 * Rows are recycled through a ViewHolder stored as the view's tag.
 */
package app.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevex.m.pano.R;

public class OptionListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * -1 means no row is ticked, since no position ever equals it.
     */
    private int selectedIndex = -1;
    private boolean checkVisible = true;
    private String items[];
    private LayoutInflater inflater;
    private Context context;
    private Drawable tickDrawable;
    private Drawable untickDrawable;

    @SuppressWarnings("deprecation")
    public OptionListAdapter(Context context, String[] items) {
        this.context = context;
        this.inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.items = items;
        tickDrawable = context.getResources().getDrawable(R.drawable.video_por_wb_tick);
        untickDrawable = context.getResources().getDrawable(R.drawable.video_por_wb_tickness);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setCheckVisible(boolean checkVisible) {
        this.checkVisible = checkVisible;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public boolean isCheckVisible() {
        return checkVisible;
    }

    private ViewHolder holder;

    @Override
    public int getCount() {
        // A null array yields zero rows, so getView never indexes into null items.
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // holder is a field but is reset on every call, so it carries state only within one
        // getView.
        holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.portrait_set_child_item, null);
            holder = new ViewHolder();
            holder.tipView = (TextView) convertView.findViewById(R.id.por_set_item_tip);
            holder.checkView = (ImageView) convertView.findViewById(R.id.por_set_item_check);
            convertView.setTag(holder);
        } else {
            holder = ((ViewHolder) convertView.getTag());
        }
        // getCount returns items.length, so position is always a valid index here.
        if (items.length > 0) {
            holder.tipView.setText(items[position]);
        }
        if (checkVisible) {
            // A recycled row may still show the tick from another position, so the untick image is
            // set first and replaced only for the selected row.
            holder.checkView.setBackground(untickDrawable);
            if (selectedIndex == position) {
                holder.checkView.setBackground(tickDrawable);
            }
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ViewHolder {
        private TextView tipView;
        private ImageView checkView;
    }

    @Override
    public void onClick(View v) {
    }
}
