/*
 * Holds string constants used as event identifiers, each equal to its own field name, grouped by
 * the section comments into float button, game page, customer service, fans and personal center
 * events.
 */
package com.solvemex.gamesdk.floats;

/**
 * Holds only public static final fields, with no methods or instance state.
 */
public class FloatUmengID {
    /********************************悬浮球部分********************************/

    //点击悬浮球
    public static final String float_onclick="float_onclick";
    //悬浮菜单游戏页面点击
    public static final String float_game_onclick="float_game_onclick";
    //悬浮菜单客服页面点击
    public static final String float_customer_onclick="float_customer_onclick";
    //悬浮菜单粉丝页面点击
    public static final String float_fans_onclick="float_fans_onclick";
    //悬浮菜单个人中心页面点击
    public static final String float_user_onclick="float_user_onclick";


    /********************************游戏页面部分********************************/
    //游戏页面点击Back键
    public static final String game_finish="game_finish";
    //游戏页广告点击
    public static final String game_ad_="game_ad_";
    /**
     * These four are the game_ad_ prefix above plus a suffix, so appending one of those suffixes
     * to game_ad_ gives the same string as the matching constant.
     */
    public static final String game_ad_youxibt="game_ad_youxibt";
    public static final String game_ad_gamecenter="game_ad_gamecenter";
    public static final String game_ad_yongzhe="game_ad_yongzhe";
    public static final String game_ad_fengyuntx="game_ad_fengyuntx";

    //游戏列表Item点击
    public static final String game_ls_item_="game_ls_item_";
    /**
     * Same prefix-plus-suffix pattern, built on game_ls_item_ with three suffixes.
     */
    public static final String game_ls_item_youxibt="game_ls_item_youxibt";
    public static final String game_ls_item_gamecenter="game_ls_item_gamecenter";
    public static final String game_ls_item_fengyuntx="game_ls_item_fengyuntx";
    //游戏列表Download点击
    public static final String game_ls_download_="game_ls_download_";
    /**
     * game_ls_download_ followed by the same three suffixes as the list item events.
     */
    public static final String game_ls_download_youxibt="game_ls_download_youxibt";
    public static final String game_ls_download_gamecenter="game_ls_download_gamecenter";
    public static final String game_ls_download_fengyuntx="game_ls_download_fengyuntx";
    //游戏详情Download点击
    public static final String game_detail_download_="game_detail_download_";
    /**
     * game_detail_download_ followed by the same three suffixes, matching the list download events
     * one for one.
     */
    public static final String game_detail_download_youxibt="game_detail_download_youxibt";
    public static final String game_detail_download_gamecenter="game_detail_download_gamecenter";
    public static final String game_detail_download_fengyuntx="game_detail_download_fengyuntx";

    /********************************客服页面部分********************************/
    public static final String customer_finish="customer_finish";
    /********************************粉丝页面部分********************************/
    public static final String fans_finish="fans_finish";
    /********************************个人中心部分********************************/
    public static final String user_finish="user_finish";
    //邀请
    public static final String user_invite="user_invite";
    //改密码
    public static final String user_password="user_password";
    //绑定
    public static final String user_bingding="user_bingding";
    //下载
    public static final String user_download="user_download";
    //充值记录和游戏消费
    public static final String user_record="user_record";


    /********************************悬浮球部分********************************/
    //关闭悬浮球
    public static final String float_close="float_close";
}
