/*
 * Shows a bottom-anchored share picker as a grid of icon and label cells. The local flag picks one
 * of two parallel icon/label array pairs. Grid taps go to DialogItemClickListener, which looks up
 * the label by position in the same pair and hands its text to the OnShareSelectListener; the
 * cancel button and taps outside the dialog cancel it. initViews builds everything and runs from
 * both the constructor and onCreate.
 */
package com.mimevex.m.pano.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevex.m.pano.R;

import app.media.GlobalHelper;

public class ShareDialog extends Dialog {

	/**
	 * Read directly by DialogItemClickListener. When null, taps on the grid do nothing.
	 */
	OnShareSelectListener shareListener;

	private ImageView cancelButton;
	private TextView titleView;
	/**
	 * True selects the youtube icon and label arrays; false selects the share arrays. It is fixed
	 * in the constructor.
	 */
	boolean shareLocalMode = false;
	private boolean hideCancel = false;

	public static interface OnShareSelectListener {
		void onShareSelected(String mode);
	}

	private GridView gridView;

	/**
	 * Each icon array must match its label array in length and order, because cells are drawn and
	 * clicks resolved by the same position.
	 */
	private int[] shareIcons = new int[] { R.drawable.facebook,
			R.drawable.wechat, R.drawable.moments, R.drawable.qq,
			R.drawable.qzone, R.drawable.selector_share_local};

	private int[] youtubeIcons = new int[] { R.drawable.facebook,	    
			R.drawable.youku, R.drawable.youtube, 
			R.drawable.share_veervr, R.drawable.selector_share_local};
	/**
	 * Package-visible so DialogItemClickListener can resolve a tapped position to its label.
	 */
	int[] shareLabels = new int[] { R.string.share_facebook,
			R.string.share_wechat, R.string.share_moment, R.string.share_qq,
			R.string.share_qzone, R.string.share_local};
	int[] youtubeLabels = new int[] { R.string.share_facebook,
			R.string.share_youku, R.string.share_youtobe,
			R.string.share_veer, R.string.share_local};

	Context context;

	/**
	 * Draws one grid cell per label, pairing labels[i] with icons[i].
	 */
	private class ShareGridAdapter extends BaseAdapter{
		
        private int[] icons;
        private int[] labels;

        private LayoutInflater inflater;
        
        private ShareItemHolder holder;
        
        public ShareGridAdapter(Context ctx ,int[] labs,int[] icons){
        	this.icons = icons;
        	this.labels = labs;
        	
        	inflater = LayoutInflater.from(ctx);                                                                 
       
        }
        
		@Override
		public int getCount() {
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return labels[position];
		}

		@Override
		public long getItemId(int position) {
			// The label's resource id doubles as the item id.
			return labels[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(R.layout.media_share_item, null);
				
				holder = new ShareItemHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.share_item_imageView);
				holder.labelView = (TextView) convertView.findViewById(R.id.share_shareType_textView);
				convertView.setTag(holder);
			}else{
				holder = (ShareItemHolder) convertView.getTag();
			}
            // Text and icon are set on every bind, so recycled cells never show a stale entry.
            holder.labelView.setText(labels[position]);
            holder.iconView.setImageResource(icons[position]);
			return convertView;
		}
		
		private class ShareItemHolder {
			private TextView labelView;
			private ImageView iconView;
		}
		
	}
	
	public ShareDialog(Context ctx, int theme, boolean local) {
		super(ctx, theme);
		context = ctx;

		shareLocalMode = local;

		initViews();
	}

	private void initViews() {
		setContentView(R.layout.share_dialog);

		cancelButton = (ImageView) findViewById(R.id.share_cancel);
		// hideCancel is read at build time, so it only takes effect through initViews.
		cancelButton.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
		cancelButton.setOnClickListener(new DialogCancelListener(this));

		titleView = (TextView) findViewById(R.id.share_title);

		gridView = (GridView) findViewById(R.id.media_share_grid);
		
		
		gridView.setOnItemClickListener(new DialogItemClickListener(this));

		int nitem = 0;
		if (shareLocalMode) {
			nitem = youtubeIcons.length;
		} else {
			nitem = shareIcons.length;
		}

		LinearLayout line = (LinearLayout) findViewById(R.id.media_share_line);
		if(shareLocalMode){
			// The same mode flag drives the arrays DialogItemClickListener reads, keeping click
			// lookups aligned with what is drawn.
			gridView.setAdapter(new ShareGridAdapter(context, youtubeLabels, youtubeIcons));
		}else{
			gridView.setAdapter(new ShareGridAdapter(context, shareLabels, shareIcons));
		}

		// The width is taken from GlobalHelper.screenWidth and applied through
		// onWindowAttributesChanged.
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = GlobalHelper.screenWidth;

		dialogWindow.setGravity(Gravity.BOTTOM);

		this.onWindowAttributesChanged(lp);

		// Touching outside the dialog cancels it, just as the cancel button does.
		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * onCreate reruns initViews, which installs a new DialogCancelListener. A listener set here
	 * before the dialog is first shown is therefore replaced.
	 */
	public void setCancelListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	public void setOnShareListener(OnShareSelectListener l) {
		this.shareListener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Rebuilds the content view and re-attaches the grid and cancel listeners each time the
		// dialog is created.
		super.onCreate(savedInstanceState);

		initViews();
	}

}
