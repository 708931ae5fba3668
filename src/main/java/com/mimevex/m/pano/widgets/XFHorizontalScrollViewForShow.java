/*
 * A horizontal scroll bar of mode items, one view per item, built into a caller-supplied
 * LinearLayout. Callers first call setData, which stores the container and posts the item count to
 * handler. setItemCount then sizes and creates the items, and populateBottomBar inflates them.
 * Item labels and icons come from GlobalHelper.modeLabels and modeIcons. Item 1 shows the current
 * projection mode, item 2 the interaction mode, and selectedIndex is highlighted. The mode and
 * selection setters store their value and post a message to handler. Clicks reach
 * OnItemClickListener with the bar's id, the item view and its index, looked up in viewPositions.
 */
package com.mimevex.m.pano.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.GlobalHelper;

import com.mimevex.m.pano.R;

import java.util.HashMap;
import java.util.Map;

public class XFHorizontalScrollViewForShow extends HorizontalScrollView implements View.OnClickListener {

    private OnItemClickListener itemClickListener;
    private int[] labels;
    private int[] icons;
    private int itemCount;

    private LinearLayout.LayoutParams itemParams;

    private Map<View, Integer> viewPositions;

    private View[] items;

    private LayoutInflater inflater;

    private LinearLayout container;

    private Context context;

    /**
     * The most items that fit across one screen width. setItemCount only lowers it, so after
     * setItemCount(2) a later setItemCount(6) gives each item screenWidth / 2.
     */
    private int maxNum = 4;

    /**
     * -1 highlights no item.
     */
    private int selectedIndex = -1;

    /**
     * 215 gives item 1 the crystall label and fisheye icon, 214 little planet, and 201 origin. Any
     * other value leaves item 1 with modeLabels[1] and modeIcons[1].
     */
    private int projectMode = 215;

    private int displayMode = 101;

    /**
     * 2 picks the touch label and icon for item 2, and 1 or 3 picks motion. Other values leave
     * modeLabels[2].
     */
    private int interactMode = 2;

    private BottomBarHolder holder;

    private final int minValue = 0;

    public XFHorizontalScrollViewForShow(Context context) {
        super(context);
        this.context = context;
    }

    public XFHorizontalScrollViewForShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public XFHorizontalScrollViewForShow(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Needs setItemCount to have created viewPositions, items, inflater and itemParams, and
     * setData to have set container. Without them, this throws NullPointerException.
     */
    final void populateBottomBar() {

        // Removes the earlier views first, so rebuilding after a mode or selection change doesn't
        // add a second set.
        if (!viewPositions.isEmpty()) {
            container.removeAllViews();
            viewPositions.clear();
        }

        for (int i = 0; i < itemCount; i++) {
            // Not attached at inflation; addView below attaches it with itemParams so each item
            // gets the computed width.
            items[i] = inflater.inflate(R.layout.show_bottombar, container, false);
            items[i].setClickable(true);
            items[i].setOnClickListener(this);
            holder = new BottomBarHolder();
            holder.label = (TextView) items[i].findViewById(R.id.tv_show_bottom);
            holder.icon = (ImageView) items[i].findViewById(R.id.iv_show_bottom);

            holder.label.setText(GlobalHelper.modeLabels[i]);
            holder.icon.setImageResource(GlobalHelper.modeIcons[i]);
            if (i == selectedIndex) {
                holder.label.setTextColor(context.getResources().getColor(R.color.main_color));
                holder.icon.setSelected(true);
            } else {
                holder.label.setTextColor(context.getResources().getColor(R.color.text_color_main_white));
                holder.icon.setSelected(false);
            }
            // The second item reflects the current projection mode
            if (i == 1) {
                // Overrides the generic label and icon set just above.
                if (projectMode == 215) {
                    holder.label.setText(context.getResources().getString(R.string.crystall));
                    holder.icon.setImageResource(R.drawable.project_mode_fisheye);
                } else if (projectMode == 214) {
                    holder.label.setText(context.getString(R.string.littleplanet));
                    holder.icon.setImageResource(R.drawable.project_mode_littleplanet);
                } else if (projectMode == 201) {
                    holder.label.setText(context.getString(R.string.origin));
                    holder.icon.setImageResource(R.drawable.project_mode_origin);
                }
            }

            // The third item reflects the current interaction mode and stays hidden
            if (i == 2) {
                holder.label.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                if (interactMode == 2) {
                    holder.label.setText(context.getResources().getString(R.string.interact_touch));
                    holder.icon.setImageResource(R.drawable.interact_touch);
                } else if (interactMode == 1 || interactMode == 3) {
                    holder.label.setText(context.getString(R.string.interact_motion));
                    holder.icon.setImageResource(R.drawable.interact_motion);
                }
            }
            items[i].setTag(holder);
            // onClick looks the clicked view up here to get its index.
            viewPositions.put(items[i], i);
            container.addView(items[i], itemParams);
        }
    }

    /**
     * count must be at least 1: maxNum follows it down, so 0 would divide by zero below. With
     * maxNum 4, 3 items each get screenWidth / 3, while 6 items each get screenWidth / 4, making the
     * row one and a half times screenWidth wide.
     */
    final void setItemCount(int count) {
        itemCount = count;
        if (itemCount < maxNum) {
            maxNum = itemCount;
        }
        // Fresh map and array sized to the new count. items then has exactly itemCount slots for
        // the loop in populateBottomBar.
        viewPositions = new HashMap<View, Integer>();
        items = new View[itemCount];
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Whole-screen width split into maxNum columns, each filling the bar's height. For
        // example, 1080 pixels with maxNum 4 gives 270 per item.
        itemParams = new LinearLayout.LayoutParams(GlobalHelper.screenWidth / maxNum,
                LinearLayout.LayoutParams.MATCH_PARENT);
        populateBottomBar();
    }

    public void setDisplayAndInteractModes(int display, int interact) {
        this.displayMode = display;
        this.interactMode = interact;
        handler.sendEmptyMessage(0);
    }

    public void setAllModes(int project, int display, int interact) {
        this.projectMode = project;
        this.displayMode = display;
        this.interactMode = interact;
        handler.sendEmptyMessage(0);
    }

    /**
     * Does not resize items; the count travels in arg1 of a msgSetItemCount message to handler.
     */
    public void setData(LinearLayout container, int count, int[] icons,
                        int[] labels) {
        this.container = container;

        this.labels = labels;
        this.icons = icons;

        // Takes effect at once, but items and itemParams change only when setItemCount runs.
        itemCount = count;

        Message message = handler.obtainMessage();
        message.what = msgSetItemCount;
        message.arg1 = count;
        handler.sendMessage(message);
    }

    public int getMaxNum() {
        return maxNum;
    }

    @Override
    public void onClick(View view) {
        // Passing this bar's id lets one listener serve several bars. Each view registered as an
        // item was put in viewPositions, so the lookup finds its index.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this.getId(), view,
                    viewPositions.get(view));
        }
    }

    public void setModeDisplay(int mode) {
        this.displayMode = mode;
        handler.sendEmptyMessage(0);
    }

    public void setModeInteract(int mode) {
        this.interactMode = mode;
        handler.sendEmptyMessage(0);
    }

    public void setModeProject(int mode) {
        this.projectMode = mode;
        handler.sendEmptyMessage(0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Any index outside 0 to itemCount - 1, such as -1, highlights nothing.
     */
    public void setSelect(int index) {
        this.selectedIndex = index;
        handler.sendEmptyMessage(0);
    }

    /**
     * Created during field initialization, before the constructor body runs, so every constructor
     * gets it.
     */
    private Handler handler = new ShowScrollHandler(this);

    /**
     * Message code for setData's item count, distinct from the 0 the mode setters send.
     */
    static final int msgSetItemCount = 0x99;

    public interface OnItemClickListener {
        public void onItemClick(int parentId, View view, int position);
    }

    /**
     * Holds one item's label and icon; it is stored as that item's tag.
     */
    public class BottomBarHolder {
        public TextView label;
        public ImageView icon;
    }

}
