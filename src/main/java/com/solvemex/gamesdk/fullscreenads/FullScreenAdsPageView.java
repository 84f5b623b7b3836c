/*
 * Shows a list of ads as swipeable full-screen pages with a row of dot indicators beneath, and
 * passes user actions to an owner through IFullScreenAdsCallback. The constructor inflates the
 * layout, sets the inner adapter on the ViewPager and builds one dot per ad. Page changes update
 * mCurrentIndex and the dot highlight. Each page is a FullScreenViewItem that calls back into this
 * view: onBitmapSet sizes the centred ad container once, from the first reported image size.
 * onCloseBtnClick reports the close event together with the ad on the current page.
 */
package com.solvemex.gamesdk.fullscreenads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvemex.gamesdk.entity.FloatAd;
import com.solvemex.gamesdk.util.RHelper;

import java.util.ArrayList;

public class FullScreenAdsPageView extends RelativeLayout implements FullScreenViewItem.IFullScreenCallback
{
	/**
	 * Events reach the owner as an ID constant plus data: the close event carries the current
	 * page's FloatAd, and the not-show-today event carries null.
	 */
	interface IFullScreenAdsCallback
	{
		public final static int FULL_SCREEN_ADS_EVENT_ON_DO_SHOW_TADAY_CLICK = 1000;
		public final static int FULL_SCREEN_ADS_EVENT_ON_CLOSE_BUTTON_CLICK = 1001;
		void onEventCalloback(int eventID, Object obEventData);
	}

	/**
	 * Set after the first resize in onBitmapSet, so images reported later by other pages never
	 * change the container size.
	 */
	private boolean RE_LAYOUT_FLAG = false;
	private Context mContext = null;
	/**
	 * Page views cached by the adapter; destroyItem reads them back by page position.
	 */
	private ArrayList<FullScreenViewItem> mItemList= new ArrayList<FullScreenViewItem>();
	private View mFullScreenView = null;
	private ViewPager mViewPager = null;
	private LinearLayout mSliding = null;
	private CheckBox mCheckBox = null;
	private ImageView[] mSlidingViewList;
	private IFullScreenAdsCallback mCallBack = null;
	private FullScreenAdsPageAdapter mAdapter = null;
	/**
	 * Page shown right now, kept current by onPageSelected and read by onCloseBtnClick; starts at
	 * 0, the first page.
	 */
	private int mCurrentIndex = 0;
	
	public FullScreenAdsPageView(Context context, ArrayList<FloatAd> floadAdData, final IFullScreenAdsCallback callBack)
	{
		super(context);
		mCallBack = callBack;
		// Layout, view IDs and drawables are looked up by resource name through RHelper, so the
		// inflated layout must contain adv_pager, chck_not_show_today and viewGroup, which are
		// used without a null check.
		inflate(context, RHelper.getLayoutResIDByName(context, "p7725_fullscreen_adv_view"), this);
		mAdapter = new FullScreenAdsPageAdapter(floadAdData, context, this);
		mContext = context; 
		
		mFullScreenView = this.findViewById(RHelper.getIdResIDByName(context, "fullscreen_advs_view"));		
		mViewPager = (ViewPager)this.findViewById(RHelper.getIdResIDByName(context, "adv_pager"));
		mCheckBox = (CheckBox) this.findViewById(RHelper.getIdResIDByName(context, "chck_not_show_today"));
		mCheckBox.setOnCheckedChangeListener( 
	    new CompoundButton.OnCheckedChangeListener()
	    {
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	        {
	        	// Only checking the box sends the event; unchecking it does nothing.
	        	if (isChecked)
	        	{
	        		if (mCallBack != null)
	        		{
		        		mCallBack.onEventCalloback(IFullScreenAdsCallback.FULL_SCREEN_ADS_EVENT_ON_DO_SHOW_TADAY_CLICK, null);
	        		}        		
	        	}	            
	        }
	    });
		mSliding = (LinearLayout)this.findViewById(RHelper.getIdResIDByName(context, "viewGroup")); 
		mSliding.setOrientation(LinearLayout.HORIZONTAL);
		
		mViewPager.setAdapter(mAdapter);
		// Built after the adapter is set, so there is one dot for each page.
		initSliding(mAdapter.getCount());
		mViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pageIndex) {
				mCurrentIndex = pageIndex;
				if (mSlidingViewList.length >= pageIndex)
				{
					// Gives the selected page's dot the focused drawable and resets every other
					// dot, so a single dot stays highlighted.
					for (int idx = 0; idx < mSlidingViewList.length; idx++)
					{
						if (idx == pageIndex)
						{
							mSlidingViewList[pageIndex].setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "page_indicator_focused"));
						}
						else
						{
							mSlidingViewList[idx].setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "page_indicator"));
						}
					}
				}							
			}			
		});	
	}

	/**
	 * Creates count dot ImageViews inside mSliding, the first focused and the rest plain, to match
	 * the pager starting on page 0; each is added with lp, a wrap-content size with 5-pixel side
	 * margins centred horizontally.
	 */
	public void initSliding(int count)
	{
		mSlidingViewList = new ImageView[count];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.setMargins(5, 0, 5, 0);
		for (int i = 0; i < count; i++) {
			mSlidingViewList[i] = new ImageView(mContext);
			mSlidingViewList[i].setLayoutParams(new LayoutParams(20, 20));
			mSlidingViewList[i].setPadding(20, 0, 20, 0);
			if (i == 0) {
				mSlidingViewList[i]
						.setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "page_indicator_focused"));
			} else {
				mSlidingViewList[i]
						.setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "page_indicator"));
			}
			mSliding.addView(mSlidingViewList[i], lp);
		}
	}

	/**
	 * Pager adapter over the ad list; each page object is the FullScreenViewItem view itself,
	 * which is why isViewFromObject compares by identity.
	 */
	private class FullScreenAdsPageAdapter extends PagerAdapter{
		private ArrayList<FloatAd> mList = null;
		private Context mContext;
		private Object mParent = null;
		public FullScreenAdsPageAdapter(ArrayList<FloatAd> data, Context context, Object parent){
			mList = data;
			mContext = context;
			mParent = parent;
		}
		
		/**
		 * Returns the ad at idx, or null when idx is past the end of the list.
		 */
		public FloatAd getData(int idx)
		{
			FloatAd res = null;
			if (idx < mList.size())
			{
				res = mList.get(idx);
			}
			return res;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			if (view == object)
                return true;
			return false;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {

			// Item views are created once and reused for later page requests
			FullScreenViewItem itemView = null;
			// The lookup expects pages to be first created in order 0, 1, 2 and so on, because a
			// new view is appended to mItemList instead of being stored at its position.
			if (mItemList.size() > position)
			{
				itemView = mItemList.get(position);
			}

			
			FloatAd itemData = null;
			if (mList.size() > position)
			{
				itemData = mList.get(position);
			}

			if (itemView == null)
			{
				// The enclosing view is passed as the item's callback, so every page reports image
				// sizes and close clicks back to FullScreenAdsPageView.
				itemView = new FullScreenViewItem(mContext, itemData, (FullScreenViewItem.IFullScreenCallback)mParent);
				mItemList.add(itemView);
			}
			
			((ViewPager) container).addView(itemView);
            return itemView;

		}

		/**
		 * Only detaches the cached view from the pager; it stays in mItemList so instantiateItem
		 * can add it again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mItemList.get(position));

		}

	}

	@Override
	public void onBitmapSet(int w, int h)
	{
		// Runs once: the first page that reports an image fixes the container size for all pages.
		if ((mFullScreenView != null) && (!RE_LAYOUT_FLAG))
		{
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int curW = w;
			int curH = h;
			// Scale the image size down to fit the screen, keeping its aspect ratio
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				// Both orientations apply the same two-step fit, first to screen width, then to
				// screen height; for example a 1600x900 image on a 1280x720 landscape screen gets
				// curH = 1280 * 900 / 1600 = 720 and curW = 1280, which already fits the height.
				if (w > dm.widthPixels)
				{
					curH = (int) (dm.widthPixels * ((float) h / w));
					curW = dm.widthPixels;
				}
				if (curH > dm.heightPixels)
				{
					curW = (int) (dm.heightPixels * ((float) curW / curH));
					curH = dm.heightPixels;
				}

			} else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (w > dm.widthPixels)
				{
					curH = (int) (dm.widthPixels * ((float) h / w));
					curW = dm.widthPixels;
				}
				// For example an 800x2000 image on a 720x1280 portrait screen first becomes
				// 720x1800, then the height check gives curW = 1280 * 720 / 1800 = 512 and curH =
				// 1280.
				if (curH > dm.heightPixels)
				{
					curW = (int) (dm.heightPixels * ((float) curW / curH));
					curH = dm.heightPixels;
				}
			}
			
			RE_LAYOUT_FLAG = true;
			// Images smaller than the screen keep their own size; in every case the container is
			// centred in this view.
			RelativeLayout.LayoutParams fullScreenViewLp = new RelativeLayout.LayoutParams(curW, curH);
			fullScreenViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mFullScreenView.setLayoutParams(fullScreenViewLp);
		}			
	}

	@Override
	public void onCloseBtnClick()
	{
		if (mCallBack != null)
		{
			FloatAd data= null;
			if (mAdapter != null)
			{
				// mCurrentIndex selects the ad on the page being shown, so the owner learns which
				// ad was closed.
				data = mAdapter.getData(mCurrentIndex);
			}
			mCallBack.onEventCalloback(IFullScreenAdsCallback.FULL_SCREEN_ADS_EVENT_ON_CLOSE_BUTTON_CLICK, data);
		}
	}	
}
