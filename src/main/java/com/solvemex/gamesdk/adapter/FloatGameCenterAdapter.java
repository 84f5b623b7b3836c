/*
 * Binds a list of RecommendGame entries to rows inflated from a named layout. Each row shows an
 * icon loaded through ImageLoader, the name, formatted type and size, a star rating and a download
 * button. Clicking the button copies the entry's fields into a download-manager Game and passes it
 * to Common.startDownload. Rows are recycled through a ViewHodler holder stored in each view's
 * tag.
 */
package com.solvemex.gamesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.p7725.downloadmanager.common.Common;
import com.p7725.downloadmanager.entity.Game;
import com.solvemex.gamesdk.entity.RecommendGame;
import com.solvemex.gamesdk.util.ImageLoader;
import com.solvemex.gamesdk.util.RHelper;

import java.util.ArrayList;

/**
 * @ClassName: FloatGameCenterAdapter(浮动游戏中心适配器)
 */
public class FloatGameCenterAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports 0 and no row is requested.
	 */
	ArrayList<RecommendGame> mGameArrayLists;
	ImageLoader mImageLoader;
	Context mContext;

	public FloatGameCenterAdapter(ArrayList<RecommendGame> gameArrayLists,
			 Context context) {
		mGameArrayLists = gameArrayLists;
		mContext = context;
		// One loader serves every row of this adapter, and cleanImageCache clears it.
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return mGameArrayLists == null ? 0 : mGameArrayLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mGameArrayLists == null ? 0 : mGameArrayLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		// A new row inflates the layout and looks up its child views once. A recycled row reuses
		// the holder from its tag and skips those lookups.
		if (convertView == null) {
			hodler = new ViewHodler();
			// Inflating with a null parent means the root's layout_ attributes from the XML are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(RHelper.getLayoutResIDByName(mContext, "p7725_sdk_item_game_list"), null);

			hodler.iconImageView = (ImageView) convertView.findViewById(RHelper.getIdResIDByName(mContext, "game_list_icon"));
			hodler.nameTextView = (TextView) convertView.findViewById(RHelper.getIdResIDByName(mContext, "game_list_name"));
			hodler.goodRatingBar = (RatingBar) convertView.findViewById(RHelper.getIdResIDByName(mContext, "game_list_good"));
			hodler.typeTextView = (TextView) convertView.findViewById(RHelper.getIdResIDByName(mContext, "game_list_type"));
			hodler.sizeTextView = (TextView) convertView.findViewById(RHelper.getIdResIDByName(mContext, "game_list_size"));
			hodler.downloadButton = (Button) convertView.findViewById(RHelper.getIdResIDByName(mContext, "game_list_download"));

			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		// position must lie within the list, because this line indexes it directly.
		final RecommendGame recommendGame = mGameArrayLists.get(position);
		mImageLoader.DisplayImage(recommendGame.icon, hodler.iconImageView);
		hodler.nameTextView.setText(recommendGame.name);
		// The type and size strings are format resources, with the entry's value filled into their
		// placeholder.
		hodler.typeTextView.setText(mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_type"), recommendGame.type));
		hodler.sizeTextView.setText(mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_sdk_size"), recommendGame.size));
		hodler.goodRatingBar.setRating(recommendGame.star);
		// A fresh listener is attached on every bind, so a recycled button downloads the entry now
		// at this position, not the one it showed before.
		hodler.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recommendGame != null) {
					Game game = new Game();
					game.setAlias(recommendGame.alias);
					game.setLink(recommendGame.link);
					game.setName(recommendGame.name);
					game.setPackage_name(recommendGame.packageName);
					game.setPicture(recommendGame.picture);
					game.setSize(recommendGame.size);
					game.setType(recommendGame.type);
					game.setIcon(recommendGame.icon);
					Common.startDownload(mContext, game);
					String clickName = "gamelist_download" + (position + 1);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the child views of one row so getView can rebind without searching the tree.
	 */
	class ViewHodler {
		ImageView iconImageView;
		TextView nameTextView;
		RatingBar goodRatingBar;
		TextView typeTextView;
		TextView sizeTextView;
		Button downloadButton;
	}
	public void cleanImageCache(){
		// Delegates to the shared loader's clearCache.
		mImageLoader.clearCache();
	}

}
