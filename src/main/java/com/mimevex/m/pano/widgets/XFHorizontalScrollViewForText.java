package com.mimevex.m.pano.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.GlobalHelper;

import com.mimevex.m.pano.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A horizontal bar of text-only items (self-timer, resolution, beauty level). Like
 * XFHorizontalScrollView, setData and setSelectCount only post messages; TextScrollHandler then
 * builds the items (msgInitViews) or redraws them with the selected one highlighted (0).
 */
public class XFHorizontalScrollViewForText extends HorizontalScrollView implements View.OnClickListener {

    private int count, maxCount = 5;
    private int selectCount = 0;
    private int titles[];
    private LinearLayout.LayoutParams itemParams;
    private Map<View, Integer> viewPositions;
    private LinearLayout container;
    private Context context;

    private BeautifyTextListener itemClickListener;

    static final int msgInitViews = 153;

    private Handler handler = new TextScrollHandler(this);

    public class BeautifyTextItem {
        public TextView text;
    }

    public interface BeautifyTextListener {
        void onItemClick(int id, View v, int position);
    }

    public XFHorizontalScrollViewForText(Context context) {
        super(context);
        this.context = context;
    }

    public XFHorizontalScrollViewForText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public XFHorizontalScrollViewForText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Rebuilds every item from the titles given to setData; only the item at selectCount is
     * highlighted.
     */
    final void refreshViews() {
        if (viewPositions == null) return;
        container.removeAllViews();
        viewPositions.clear();
        for (int i = 0; i < count; i++) {
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.main_horsettngfortext, container, false);
            item.setText(titles[i]);
            if (i == selectCount) {
                item.setTextColor(context.getResources().getColor(R.color.main_color));
            }
            item.setClickable(true);
            item.setOnClickListener(this);
            BeautifyTextItem holder = new BeautifyTextItem();
            holder.text = item;
            item.setTag(holder);
            viewPositions.put(item, i);
            container.addView(item, itemParams);
        }
    }

    /**
     * maxCount only ever shrinks, so each item's width is screen width / min(count, 5).
     */
    final void initViews(int count) {
        if (count < maxCount) {
            maxCount = count;
        }
        viewPositions = new HashMap<View, Integer>();
        itemParams = new LinearLayout.LayoutParams(GlobalHelper.screenWidth / maxCount,
                ViewGroup.LayoutParams.MATCH_PARENT);
        refreshViews();
    }

    /**
     * Views are not built in this call. The count travels to the handler as arg1 of msgInitViews.
     */
    public void setData(LinearLayout container, int count, int titles[]) {
        this.container = container;
        this.titles = titles;
        this.count = count;
        Message message = handler.obtainMessage();
        message.what = msgInitViews;
        message.arg1 = count;
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(getId(), v, viewPositions.get(v));
        }
    }

    public void setOnItemClickListener(BeautifyTextListener l) {
        this.itemClickListener = l;
    }

    /**
     * Only records the position and posts message 0; no view changes in this call.
     */
    public void setSelectCount(int position) {
        this.selectCount = position;
        handler.sendEmptyMessage(0);
    }
}
