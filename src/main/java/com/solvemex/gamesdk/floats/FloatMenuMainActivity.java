/*
 * Hosts a four-tab menu in which each tab keeps its own stack of fragments, all added to one
 * shared container and switched by hiding and showing instead of replacing. onCreate must run
 * initData, setupView and initializeTabs in that order, because later steps read the arrays,
 * stacks and TabHost that earlier ones set. Selecting a tab hides every stack's top, then adds
 * that tab's root fragment on its first visit or shows its current top. Back pops within the
 * current tab, and activity results go to that tab's top fragment; the starting tab comes from the
 * TAB_INDEX extra.
 */
package com.solvemex.gamesdk.floats;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.library.providers.downloads.Downloads;
import com.solvemex.gamesdk.common.Common;
import com.solvemex.gamesdk.fragment.BaseFragment;
import com.solvemex.gamesdk.fragment.FloatCustomerServiceFragment;
import com.solvemex.gamesdk.fragment.FloatFunsFragment;
import com.solvemex.gamesdk.fragment.FloatGameCenterFragment;
import com.solvemex.gamesdk.fragment.FloatUserCenterFragment;
import com.solvemex.gamesdk.util.Constants;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.RHelper;
import com.solvemex.gamesdk.util.Toasts;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class FloatMenuMainActivity extends FragmentActivity {

    private TabHost _mTabHost;

    /**
     * Maps each tab tag to its fragment stack, whose bottom is the tab's root fragment and whose
     * top is the one shown; a stack stays empty until its tab is first selected.
     */
    private HashMap<String, Stack<Fragment>> _mStacks;

    private static final String _TAB_A = "tab_a_identifier";
    private static final String _TAB_B = "tab_b_identifier";
    private static final String _TAB_C = "tab_c_identifier";
    private static final String _TAB_D = "tab_d_identifier";

    /**
     * Read by initializeTabs: 0 to 3 select tabs A to D, and any other value ends the activity
     * with a toast.
     */
    public static final String TAB_INDEX = "index";

    Context mContext = this;

    int[] mDrawableIds;
    String[] mTags, mTabNames;

    /**
     * Set by the tab listener; popFragments, onBackPressed and onActivityResult all look up the
     * stack under this tag.
     */
    String mCurrentTab;

    /**
     * Tab icons in creation order, so updateTab and resetTab can address tab i by position i.
     */
    List<ImageView> mWidgetImageList = new ArrayList<ImageView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setupView();
        initializeTabs();
    }

    private void setupView(){
        setContentView(RHelper.getLayoutResIDByName(mContext, "p7725_sdk_float_menu"));
        _mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // TabHost requires setup before tabs are added when it is found by id in an ordinary
        // activity.
        _mTabHost.setup();
        _mTabHost.setOnTabChangedListener(listener);
    }

    private void initData() {

        mDrawableIds = new int[]{RHelper.getDrawableResIDByName(mContext, "p7725_sdk_button_game_center"),
                RHelper.getDrawableResIDByName(mContext, "p7725_sdk_button_strategy"),
                RHelper.getDrawableResIDByName(mContext, "p7725_sdk_button_funs"),
                RHelper.getDrawableResIDByName(mContext, "p7725_sdk_button_user_center")};
        // The three arrays are parallel: index i holds tab i's default icon, tag and name.
        mTags = new String[]{_TAB_A, _TAB_B, _TAB_C, _TAB_D};
        mTabNames = new String[]{mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_tab_game_center")),
                mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_tab_strategy")),
                mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_tab_funs")),
                mContext.getString(RHelper.getStringResIDByName(mContext, "p7725_tab_user_center"))};

        _mStacks = new HashMap<String, Stack<Fragment>>();
        int len = mTags.length;
        for (int i = 0; i < len; i++) {
            _mStacks.put(mTags[i], new Stack<Fragment>());
        }
        try {
            // A failure here only shows a toast; the menu still opens.
            Downloads.AUTHORITY = this.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
            Toasts.makeTextLong(mContext, "缺少下载的相关配置！");
        }
    }

    private void initializeTabs() {
        try {
            // Setting TabHost's private current index to 0 keeps addTab from selecting the first
            // tab by itself while tabs are added.
            Field idcurrent = _mTabHost.getClass().getDeclaredField("mCurrentTab");
            idcurrent.setAccessible(true);
            idcurrent.setInt(_mTabHost, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TabHost.TabSpec spec = null;

        int len = mDrawableIds.length;
        for (int i = 0; i < len; i++) {
            spec = _mTabHost.newTabSpec(mTags[i]);
            // Every tab returns the same container view; the fragments inside it, not TabHost,
            // decide what is visible.
            spec.setContent(new TabHost.TabContentFactory() {
                public View createTabContent(String tag) {
                    return findViewById(RHelper.getIdResIDByName(mContext, "realtabcontent"));
                }
            });
            spec.setIndicator(createTabView(i));
            _mTabHost.addTab(spec);
        }

        try {
            // With -1 no tab counts as current, so setCurrentTab sees even index 0 as a change and
            // fires the listener that pushes the root fragment.
            Field idcurrent = _mTabHost.getClass().getDeclaredField("mCurrentTab");
            idcurrent.setAccessible(true);
            idcurrent.set(_mTabHost, -1);
            int index = getIntent().getIntExtra(TAB_INDEX, 0);
            _mTabHost.setCurrentTab(index);
            // mTags[index] throws for an index outside 0 to 3, which ends in the toast and finish
            // below.
            updateTab(mTags[index]);
        } catch (Exception e) {
            e.printStackTrace();
            Toasts.makeText(mContext, RHelper.getStringResIDByName(mContext, "p7725_sdk_exception_hint"));
            finish();
        }
    }

    /**
     * Repeats FloatManager's orientation swap of Common.W and Common.H, then sizes the icon from
     * design values 97 across and 80 high scaled to the display.
     */
    private View createTabView(int i) {
        View view = LayoutInflater.from(this).inflate(RHelper.getLayoutResIDByName(mContext, "p7725_sdk_flout_menu_tabs"), null);
        ImageView imageView = (ImageView) view.findViewById(RHelper.getIdResIDByName(mContext, "tab_icon"));
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //如果是竖屏
            if (Common.W != 720) {
                float temp = Common.W;
                Common.W = Common.H;
                Common.H = temp;
            }
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Common.W != 1280) {
                float temp = Common.W;
                Common.W = Common.H;
                Common.H = temp;
            }
        }

        float h_scale = 80 / Common.H;    //需要进行单位转化为像素
        float w_scale = 97 / Common.W;
        int win_h = (int) (dm.heightPixels * h_scale);
        int win_w = (int) (dm.widthPixels * w_scale);
        imageView.getLayoutParams().height = win_h;  //设置标签图标长宽数据
        imageView.getLayoutParams().width = win_w;
        // Added in the order tabs are created, which keeps list position and tab index the same.
        mWidgetImageList.add(imageView);

        imageView.setBackgroundResource(mDrawableIds[i]);
        imageView.setTag(mTags[i]);
        return view;
    }


    TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
        public void onTabChanged(final String tabId) {
            // Recorded first so back handling and results target the newly selected tab.
            mCurrentTab = tabId;
            updateTab(tabId);

            // Every visit hides the top of every stack. The first visit to a tab then pushes and
            // adds its root fragment, and later visits show this tab's top.
            if (_mStacks.get(tabId).size() == 0) {
                /**
                 *    Push the root fragment when its tab is selected for the first time.
                 *    Any subsequent "Tab" changes, the Fragment will be retrieved from already having been
                 *    added to the Stack of Fragment object
                 *
                 */
                if (tabId.equals(_TAB_A)) {
                    pushFragments(tabId, new FloatGameCenterFragment(), false, true);
                } else if (tabId.equals(_TAB_B)) {
                    pushFragments(tabId, new FloatCustomerServiceFragment(), false, true);
                } else if (tabId.equals(_TAB_C)) {
                    pushFragments(tabId, new FloatFunsFragment(), false, true);
                } else if (tabId.equals(_TAB_D)) {
                    pushFragments(tabId, new FloatUserCenterFragment(), false, true);
                }
            } else {
                // With both flags false nothing is pushed or added; the stack's existing top is
                // shown again.
                pushFragments(tabId, _mStacks.get(tabId).lastElement(), false, false);
            }
        }
    };

    /**
     * Restores every default icon, then sets the highlighted icon for the chosen tab; an unknown
     * id leaves all icons at their default.
     */
    private void updateTab(String tabId) {
        resetTab();
        if (tabId.equals(_TAB_A)) {
            mWidgetImageList.get(0).setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "p7725_sdk_icon_game_center_on"));
        } else if (tabId.equals(_TAB_B)) {
            mWidgetImageList.get(1).setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "p7725_sdk_icon_raiders_on"));
        } else if (tabId.equals(_TAB_C)) {
            mWidgetImageList.get(2).setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "p7725_sdk_icon_fans_on"));
        } else if (tabId.equals(_TAB_D)) {
            mWidgetImageList.get(3).setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "p7725_sdk_icon_account_on"));
        }
    }

    private void resetTab() {
        int len = mTags.length;
        // Skips the reset until all four icons exist.
        if (mWidgetImageList.size() == len) {
            for (int i = 0; i < len; i++) {
                mWidgetImageList.get(i).setBackgroundResource(mDrawableIds[i]);

            }
        }
    }

    /**
     * Hides the top of every stack, the target tab's included, then shows or adds the fragment
     * later in the same transaction, so the target ends visible. With shouldAdd the fragment is
     * also pushed onto that tag's stack.
     */
    public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        for (int i = 0; i < mTags.length; i++) {
            Stack<Fragment> stack = _mStacks.get(mTags[i]);
            if (stack.size() > 0) {
                Fragment topFragment = stack.lastElement();
                ft.hide(topFragment);
            }
        }
        if (shouldAdd) {
            _mStacks.get(tag).push(fragment);
            ft.add(RHelper.getIdResIDByName(mContext, "realtabcontent"), fragment);
        } else {
            ft.show(fragment);
        }
        ft.commit();
    }

    public void popFragments() {
        /**
         *    Select the second last fragment in current tab's stack..
         *    which will be shown after the fragment transaction given below
         */
        Fragment fragment = _mStacks.get(mCurrentTab).elementAt(_mStacks.get(mCurrentTab).size() - 2);

        /** Pop current fragment from stack.. */
        Fragment popped = _mStacks.get(mCurrentTab).pop();

        /***
         * We have the target fragment in hand..
         * Just show the target fragment
         */

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // The popped fragment is removed rather than hidden, so it leaves the container once the
        // transaction runs.
        ft.remove(popped);
        ft.show(fragment);
        ft.commit();

    }

    @Override
    public void onBackPressed() {
        // Back stays inside the tab only when the top fragment's onBackPressed(true) returns true
        // and other fragments sit under it; every other case runs the default back handling.
        if (((BaseFragment) _mStacks.get(mCurrentTab).lastElement()).onBackPressed(true)) {
            System.out.println(_mStacks.get(mCurrentTab).size());
            if (_mStacks.get(mCurrentTab).size() == 1) {
                super.onBackPressed();
            } else {
                popFragments();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // finish does not return early, so the code below still runs and forwards the result.
        if (resultCode == Constants.DETAIL_RESULT_CODE) {
            FloatMenuMainActivity.this.finish();

        }
        Print.out("!!!!!" + resultCode);
        // Refreshes the user-center tab's top, which requires that tab to have been visited so its
        // stack is not empty and its top is a FloatUserCenterFragment.
        if (resultCode == Constants.BINDING_RESULT_CODE) {
            ((FloatUserCenterFragment)_mStacks.get(_TAB_D).lastElement()).initView();
        }

        // if current fragment's stack-tab is empty..
        if (_mStacks.get(mCurrentTab).size() == 0) {
            return;
        }
        /**
         *    Top fragment in current tab. Either it may be first fragment or top of stack
         */
        Fragment fragment = _mStacks.get(mCurrentTab).lastElement();
        // Passes the result on to the fragment now showing in the current tab.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
