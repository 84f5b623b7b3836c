package com.solvemex.gamesdk;

/**
 * 7725游戏SDK版本号类
 */
final class P7725SdkVersion {

    // 版本号占位符
    public final static String BUILD = "@BuildVersion@ @BuildNumber@ @BuildPatchNumber@";
}
