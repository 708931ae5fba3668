/*
 * A horizontally scrolling row of share targets, each an icon with a title, built inside a
 * LinearLayout the caller supplies. setData posts the count to the handler, and initViews then
 * sizes the items from the screen width and builds the row through refreshViews. The row has no
 * selection state. A click reports the tapped index through the filter row's listener interface.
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

public class XFHorizontalScrollViewForShare extends HorizontalScrollView implements View.OnClickListener {

	/**
	 * maxNum starts at 5 and is lowered to count when there are fewer items, which keeps at most
	 * five items across the screen.
	 */
	private int count, maxNum = 5;
	private int titles[], icons[];
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams itemParams;
	private Map<View, Integer> viewPositions;
    private LinearLayout container ;
	private Context context;

	private View itemViews[];

    /**
     * Uses the filter row's listener type, so the receiver can tell the rows apart by rootViewId.
     */
    private XFHorizontalScrollViewForFilter.OnItemClickListener itemClickListener;

	static final int msgInitViews = 0x99;

    private ItemHolder itemHolder ;

	private Handler handler = new ShareScrollHandler(this);

	public class ItemHolder {
		public TextView text;
		public ImageView icon;
	}

	public XFHorizontalScrollViewForShare(Context context) {
		super(context);
		this.context = context;
	}

	public XFHorizontalScrollViewForShare(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public XFHorizontalScrollViewForShare(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private void refreshViews() {
		if (!viewPositions.isEmpty()) {
			container.removeAllViews();
			viewPositions.clear();
		}
		for (int i = 0; i < count; i++) {
			itemViews[i] = inflater.inflate(R.layout.media_share_item, container, false);
            // Setting a click listener also makes the item clickable, so no separate setClickable
            // call is needed.
            itemViews[i].setOnClickListener(this);
            itemHolder = new ItemHolder() ;
            itemHolder.text = (TextView)itemViews[i].findViewById(R.id.share_shareType_textView);
            itemHolder.icon = (ImageView)itemViews[i].findViewById(R.id.share_item_imageView) ;
            itemHolder.text.setText(titles[i]);
            itemHolder.icon.setImageResource(icons[i]);
			itemViews[i].setTag(itemHolder);
			viewPositions.put(itemViews[i], i);
			container.addView(itemViews[i], itemParams);
		}
	}

	/**
	 * Stores count, lowers maxNum to count when it is smaller, and creates a new map and item
	 * array before building. Example: a screen width of 1080 with seven share targets keeps maxNum
	 * at 5, giving items 216 wide, so the row scrolls.
	 */
	final void initViews(int count) {
		this.count = count;
		if (count < maxNum) {
			maxNum = count;
		}
		viewPositions = new HashMap<View, Integer>();
		itemViews = new View[count];
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemParams = new LinearLayout.LayoutParams(GlobalHelper.screenWidth / maxNum,
				(int) getResources().getDimension(
						R.dimen.main_beautify_filter_width));
		refreshViews();
	}

	/**
	 * The row is built once msgInitViews reaches the handler, with the count as arg1.
	 */
	public void setData(LinearLayout container, int count, int titles[], int icons[]) {
		this.container = container;
		this.titles = titles;
		this.icons = icons;
		Message message = handler.obtainMessage();
		message.what = msgInitViews;
		message.arg1 = count;
		handler.sendMessage(message);
	}

    /**
     * 5 until a smaller count arrives, then the smallest count seen.
     */
    public int getMaxNum(){
    	return maxNum ;
    }
    @Override
    public void onClick(View v) {
        if(itemClickListener != null){
            // The index is read from the map filled while the row was built.
            itemClickListener.onItemClick(getId(), v, viewPositions.get(v));
        }
    }

    public void setOnItemClickListener(XFHorizontalScrollViewForFilter.OnItemClickListener l){
        this.itemClickListener = l ;
    }


}
