/*
 * A horizontally scrolling row of items, each an icon with a title, used as a settings bar and
 * built inside a LinearLayout the caller supplies. setData stores the container, the title and
 * icon resource arrays and the count, then posts msgInitViews to the handler, so the row is built
 * later through initViews. refreshViews rebuilds the row with the item at selectCount shown in
 * main_color with its icon selected. A click maps the tapped view back to its index and passes
 * that index, with this view's id, to the listener.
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

public class XFHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * maxCount starts at 5, the most items that share the screen width before the row has to
     * scroll.
     */
    private int count, maxCount = 5 ;
    /**
     * Index of the highlighted item. It is 0 by default, so refreshViews highlights the first item
     * unless setSelectCount has been called.
     */
    private int selectCount = 0 ;
    /**
     * Resource ids indexed like the items; each array needs at least count entries.
     */
    private int titles[] , icons[] ;
    private LayoutInflater inflater ;
    private LinearLayout.LayoutParams itemParams ;
    /**
     * Lets onClick find an item's index from its view; initViews creates a new map each time it
     * runs.
     */
    private Map<View, Integer> viewPositions;
    private LinearLayout container ;
    private Context context ;

    @SuppressWarnings("unused")
    private final int minIndex = 0 ;

    private View itemViews[] ;

    private OnItemClickListener itemClickListener;

    static final int msgInitViews = 0x99 ;

    /**
     * Holds only the last holder made by refreshViews; each item keeps its own holder as its view
     * tag.
     */
    private ItemHolder itemHolder ;

    /**
     * setData and setSelectCount reach the handler only through messages.
     */
    private Handler handler = new ScrollViewHandler(this) ;

    public class ItemHolder{
        public TextView text ;
        public ImageView icon ;
    }

    public XFHorizontalScrollView(Context context) {
        super(context);
        this.context = context ;
    }

    public XFHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
    }

    public XFHorizontalScrollView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        this.context = context ;
    }

    /**
     * Needs initViews to have run first, because it uses the map, item array, inflater and layout
     * params that initViews creates. Each call inflates new item views instead of restyling the
     * existing ones.
     */
    final void refreshViews(){
        // The map is empty only when no items have been added yet, and then there is nothing to
        // remove.
        if (!viewPositions.isEmpty()) {
            container.removeAllViews();
            viewPositions.clear();
        }
        for(int i = 0 ; i < count ; i ++){
            itemViews[i] = inflater.inflate(R.layout.main_horsettng, container, false);
            itemViews[i].setClickable(true);
            itemViews[i].setOnClickListener(this);
            itemHolder = new ItemHolder() ;
            itemHolder.text = (TextView)itemViews[i].findViewById(R.id.tv_main_cameraSetting);
            itemHolder.icon = (ImageView)itemViews[i].findViewById(R.id.iv_main_camerasettng) ;
            itemHolder.text.setText(titles[i]);
            itemHolder.icon.setImageResource(icons[i]);
            // Example: with selectCount 2 and four items, item 2 gets main_color and a selected
            // icon, while items 0, 1 and 3 get the gray colour list.
            if(i == selectCount){
                itemHolder.text.setTextColor(context.getResources().getColor(R.color.main_color));
                itemHolder.icon.setSelected(true);
            }
            else{
                // A ColorStateList, so the gray text can still follow the view's state.
                itemHolder.text.setTextColor(context.getResources().getColorStateList(R.color.text_color_main_gray));
                itemHolder.icon.setSelected(false);
            }
            itemViews[i].setTag(itemHolder);
            viewPositions.put(itemViews[i], i);
            container.addView(itemViews[i], itemParams);
        }
    }

    /**
     * maxCount only ever shrinks, so each item's width is screenWidth / min(count, 5). Example: a
     * screen width of 1080 with 3 items gives 360 each, and with 8 items gives 216 each, so the
     * row scrolls. Items built here keep the layout's default colours; no item is highlighted
     * until refreshViews runs. Items of an earlier setData are removed first.
     */
    final void initViews(int count){
        if(count < maxCount){
            maxCount = count ;
        }
        container.removeAllViews();
        viewPositions = new HashMap<View, Integer>();
        itemViews = new View[count] ;
        // The inflater and item params are kept in fields because refreshViews reuses them.
        inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Integer division: a width of 1000 split across 3 items gives 333 each, leaving 1 pixel
        // unused.
        itemParams = new LinearLayout.LayoutParams(GlobalHelper.screenWidth/maxCount,
                (int)getResources().getDimension(R.dimen.main_topBar_height));
        for(int i = 0 ; i < count ; i ++){
            itemViews[i] = inflater.inflate(R.layout.main_horsettng, container, false);
            itemViews[i].setClickable(true);
            itemViews[i].setOnClickListener(this);
            ItemHolder holder = new ItemHolder() ;
            holder.text = (TextView)itemViews[i].findViewById(R.id.tv_main_cameraSetting);
            holder.icon = (ImageView)itemViews[i].findViewById(R.id.iv_main_camerasettng) ;
            holder.text.setText(titles[i]);
            holder.icon.setImageResource(icons[i]);
            itemViews[i].setTag(holder);
            viewPositions.put(itemViews[i], i);
            container.addView(itemViews[i], itemParams);
        }
    }

    /**
     * Views are not built in this call. The count travels to the handler as arg1 of msgInitViews.
     */
    public void setData(LinearLayout container, int count, int titles[],
                        int icons[]){
        this.container = container ;
        this.titles = titles ;
        this.icons = icons ;
        // count is also stored here because refreshViews reads this field and not the message.
        this.count = count ;
        Message message = handler.obtainMessage() ;
        message.what = msgInitViews ;
        message.arg1 = count ;
        handler.sendMessage(message);
    }

    public int getSelectCount(){
        return selectCount ;
    }


    @Override
    public void onClick(View v) {
        if(itemClickListener != null){
            // The position comes from the map filled while building, not from the child's order in
            // the container.
            itemClickListener.onItemClick(getId(), v, viewPositions.get(v));
        }
    }

    public interface OnItemClickListener{
        public void onItemClick(int rootViewId, View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener l){
        this.itemClickListener = l ;
    }

    public void setSelectCount(int position){
        this.selectCount = position ;
        // Sends what 0, which differs from msgInitViews; the row is not rebuilt in this call.
        handler.sendEmptyMessage(0);
    }

}
