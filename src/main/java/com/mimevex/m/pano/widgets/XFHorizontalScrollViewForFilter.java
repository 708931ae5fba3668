/*
 * A horizontally scrolling row of filter items, each with an icon, a title and a background image
 * that is shown only on the selected item. setData passes the count to the handler in a message.
 * initViews then sizes the items, creates the position map and builds the row through
 * refreshViews. setSelect stores the index and rebuilds the row. A click reports the tapped item's
 * index, with this view's id, to the listener.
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

public class XFHorizontalScrollViewForFilter extends HorizontalScrollView implements View.OnClickListener {

    /**
     * selectedIndex starts at 0, so the first filter is marked until setSelect changes it. maxNum
     * starts at 5 and is the divisor of the screen width.
     */
    private int count, maxNum = 5 , selectedIndex ;
    private int titles[] , icons[] ;
    private LayoutInflater inflater ;
    private LinearLayout.LayoutParams itemParams ;
    private Map<View, Integer> viewPositions;
    private LinearLayout container ;
    private Context context ;

    private View itemViews[] ;

    private OnItemClickListener itemClickListener;

    static final int msgInitViews = 0x99 ;

    /**
     * Holds only the last holder built; each item keeps its own holder as its view tag.
     */
    private ItemHolder itemHolder ;

    private Handler handler = new FilterScrollHandler(this) ;

    public class ItemHolder{
        public TextView text ;
        public ImageView icon ;
        public ImageView background ;
    }

    public XFHorizontalScrollViewForFilter(Context context) {
        super(context);
        this.context = context ;
    }

    public XFHorizontalScrollViewForFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
    }

    public XFHorizontalScrollViewForFilter(Context context, AttributeSet attrs,
                                           int defStyle) {
        super(context, attrs, defStyle);
        this.context = context ;
    }

    private void refreshViews(){
        // Returns early until initViews has created the map, which is why setSelect can be called
        // before the row exists.
        if (viewPositions == null) return;
        if (!viewPositions.isEmpty()) {
            container.removeAllViews();
            viewPositions.clear();
        }
        // count is the value initViews stored from the message.
        for(int i = 0 ; i < count ; i ++){
            itemViews[i] = inflater.inflate(R.layout.main_horsettngforfilter, container, false);
            itemViews[i].setClickable(true);
            itemViews[i].setOnClickListener(this);
            itemHolder = new ItemHolder() ;
            itemHolder.background = (ImageView)itemViews[i].findViewById(R.id.re_main_filter);
            itemHolder.text = (TextView)itemViews[i].findViewById(R.id.tv_main_filter);
            itemHolder.icon = (ImageView)itemViews[i].findViewById(R.id.iv_main_horsettngforfilter) ;
            itemHolder.text.setText(titles[i]);
            itemHolder.icon.setImageResource(icons[i]);
            // Example: selectedIndex 1 among three filters shows the background on item 1 and
            // hides it on items 0 and 2. An index outside 0 to count-1 leaves every background
            // hidden.
            if(i == selectedIndex){
                itemHolder.background.setVisibility(View.VISIBLE);
            }
            else{
            	// GONE also removes the background from layout, unlike INVISIBLE.
            	if(itemHolder.background.getVisibility() != View.GONE){
            		itemHolder.background.setVisibility(View.GONE);
            	}
                
            }
            itemViews[i].setTag(itemHolder);
            viewPositions.put(itemViews[i], i);
            container.addView(itemViews[i], itemParams);
        }
    }

    /**
     * Unlike the settings bar, this method stores the count itself and builds the row at once
     * through refreshViews. maxNum is clamped to count, so each item's width is screenWidth /
     * min(count, 5). Example: a screen width of 1080 with 4 filters gives 270 each. Items of an
     * earlier setData are removed first.
     */
    final void initViews(int count){
        this.count = count ;
        if(count < maxNum){
            maxNum = count ;
        }
        container.removeAllViews();
        viewPositions = new HashMap<View, Integer>();
        itemViews = new View[count] ;
        inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The item height is taken from the main_beautify_filter_width dimension.
        itemParams = new LinearLayout.LayoutParams(GlobalHelper.screenWidth/maxNum,
                (int)getResources().getDimension(R.dimen.main_beautify_filter_width));
        refreshViews();
    }

    /**
     * The count is not stored here; it reaches initViews as arg1 of msgInitViews.
     */
    public void setData(LinearLayout container, int count, int titles[],
                        int icons[]){
        this.container = container ;
        this.titles = titles ;
        this.icons = icons ;
        Message message = handler.obtainMessage() ;
        message.what = msgInitViews ;
        message.arg1 = count ;
        handler.sendMessage(message);
    }
    /**
     * Returns 5 before any data arrives, and after that the smallest of 5 and every count seen so
     * far, since maxNum is never raised.
     */
    public int getMaxNum(){
    	return maxNum ;
    }
    @Override
    public void onClick(View v) {
        if(itemClickListener != null){
            // The position comes from the map built in refreshViews, not from the child's order.
            itemClickListener.onItemClick(getId(), v, viewPositions.get(v));
        }
    }

    /**
     * XFHorizontalScrollViewForShare takes this same listener type, so one listener can serve both
     * rows and tell them apart by rootViewId.
     */
    public interface OnItemClickListener{
        public void onItemClick(int rootViewId, View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener l){
        this.itemClickListener = l ;
    }

    /**
     * Rebuilds the whole row at once. Before initViews has run it only keeps the index, and the
     * row is built with it.
     */
    public void setSelect(int selectedIndex){
        this.selectedIndex = selectedIndex ;
        refreshViews();
    }

}
