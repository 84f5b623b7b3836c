/*
 * Builds one ad page: an image loaded from the ad's picture URL with a close button pinned to its
 * top-right corner. Both report back through IFullScreenCallback. The inner image view passes the
 * size of each bitmap or background it receives to onBitmapSet so the parent can size the pager. A
 * tap on the image opens the ad's link as a download, a market intent or a browser page, chosen by
 * the link's prefix, and then writes a click log.
 */
package com.solvemex.gamesdk.fullscreenads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.p7725.downloadmanager.common.Common;
import com.p7725.downloadmanager.entity.Game;
import com.solvemex.gamesdk.entity.FloatAd;
import com.solvemex.gamesdk.floatads.FloatAdsManager;
import com.solvemex.gamesdk.util.ImageLoader;
import com.solvemex.gamesdk.util.RHelper;

public class FullScreenViewItem extends RelativeLayout
{
	interface IFullScreenCallback
	{
		void onBitmapSet(int w,int h);
		void onCloseBtnClick();
		
	}
	
	/**
	 * Fixed ID so the close button can align its right edge with the image through a
	 * RelativeLayout rule.
	 */
	static final int IMAGE_VIEW_ID = 10000;
	
	private Context mContext = null;
	private String mAdid;
	private String mPicUrl;
	private String mLink;
	private ImageView mImageView = null;
	IFullScreenCallback mCallBack = null;	
	private Button mBtnClose = null;
	
	/**
	 * Image view that reports to mCallBack the size of whatever image or background it has just
	 * been given.
	 */
	private class MyImageView extends ImageView
	{
		public MyImageView(Context context)
		{
			super(context);
		}
		@Override
		public void setImageBitmap(Bitmap bm)
		{
			super.setImageBitmap(bm);
			// The bitmap must not be null while a callback is set, because its width and height
			// are read here.
			if (mCallBack != null)
			{
				mCallBack.onBitmapSet(bm.getWidth(), bm.getHeight());
			}
		}

        /**
         * Expects a BitmapDrawable, since any other type fails the cast, and an Activity context
         * for the window manager.
         */
        @Override
        public void setBackgroundDrawable(Drawable background)
        {
        	// Rebuild the drawable with the screen's display metrics before reporting its size
        	BitmapDrawable b =(BitmapDrawable) background; 
        	DisplayMetrics metrics = new DisplayMetrics(); 
        	((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics); 
        	Resources r = new Resources(mContext.getAssets(), metrics, null); 
        	Drawable bgDrawble = new BitmapDrawable(r, b.getBitmap());
        	
        	super.setBackgroundDrawable(bgDrawble);
        	
        	
        	// The intrinsic size comes from the bitmap scaled to the screen density held in
        	// metrics, and that is the size passed to the parent.
        	int w = bgDrawble.getIntrinsicWidth(); 
        	int h = bgDrawble.getIntrinsicHeight(); 
        	if (mCallBack != null)
        	{
        		mCallBack.onBitmapSet(w,h);
        	}

        } 
		
	}
	public FullScreenViewItem(Context context,FloatAd ad,IFullScreenCallback callBack)
	{
		super(context);
		mContext = context;
		mCallBack = callBack;
		
		// A null ad leaves the ID, picture URL and link null; a tap then opens nothing but still
		// writes a click log.
		if(ad != null){
			mAdid = ad.getId();
			mPicUrl = ad.getPic();
			mLink = ad.getLink();
		}
		
		initView(context);		
	}
	
	/**
	 * Only replaces the stored fields, so a later tap uses the new link and ID; the image already
	 * requested in initView is not loaded again.
	 */
	public void setData(FloatAd ad){
		if(ad != null){
			mAdid = ad.getId();
			mPicUrl = ad.getPic();
			mLink = ad.getLink();
		}
	}
	
	private void initView(Context context)
	{
		mImageView = new MyImageView(context);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mImageView.setLayoutParams(lp);
		this.addView(mImageView);
		mImageView.setId(IMAGE_VIEW_ID);
		
		mBtnClose = new Button(context);
		mBtnClose.setBackgroundResource(RHelper.getDrawableResIDByName(context, "com_7725_close"));
		int closeBtnSize = mContext.getResources().getDimensionPixelSize(RHelper.getDimenResIDByName(context, "fullscreen_close_btn_size"));
		RelativeLayout.LayoutParams lpBtn = new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize);
		lpBtn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Parent top plus the image's right edge places the button on the image's top-right
		// corner.
		lpBtn.addRule(RelativeLayout.ALIGN_RIGHT, IMAGE_VIEW_ID);
		mBtnClose.setLayoutParams(lpBtn);
		this.addView(mBtnClose, lpBtn);
		mBtnClose.setOnClickListener(new View.OnClickListener()
		{
				@Override
				public void onClick(View v)
				{	
					if (mCallBack != null)
					{
						mCallBack.onCloseBtnClick();
					}	
				}		
		});
		
		ImageLoader loader = new ImageLoader(mContext);
		loader.DisplayImage(mPicUrl, mImageView);
		mImageView.setAdjustViewBounds(true);
		// CENTER shows the picture at its own size without scaling, leaving the sizing to the
		// parent's container.
		mImageView.setScaleType(ImageView.ScaleType.CENTER); 
	
		mImageView.setClickable(true);

		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty or null link skips navigation, but the click log below is still
				// written.
				if (!TextUtils.isEmpty(mLink)) {
					// A link starting with com. is treated as a package name and handed to the
					// download helper; market: links and anything else are opened with
					// ACTION_VIEW, and a missing handler is only printed.
					if (mLink.startsWith("com.")) {
						Game game = new Game();
						game.setPackage_name(mLink);
						Common.startDownload(mContext, game);
					} else if (mLink.startsWith("market:")) {

						Intent marketItent = new Intent(
								Intent.ACTION_VIEW);
						marketItent.setData(Uri.parse(mLink));
						try {
							mContext.startActivity(marketItent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					} else {

						// URL
						Uri content_url = Uri.parse(mLink);

						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW);
						browserIntent.setData(content_url);
						try {
							mContext.startActivity(browserIntent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				// Written with type 1 and this ad's ID on every tap, whatever the link.
				FloatAdsManager.instance().addClickLog(mContext, 1, mAdid);

			}
		});
	}
}
