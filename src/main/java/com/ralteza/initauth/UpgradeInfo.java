/*
 * Holds the version, prompt text and package address of a newer release as received from the
 * server.
 */
package com.ralteza.initauth;

/**
 * 服务器给出的新版本信息
 */
public class UpgradeInfo {

    /** 新版本号 */
    final String appVer;
    /** 升级提示 */
    final String appTip;
    /** 安装包地址 */
    final String appUrl;

    public UpgradeInfo(String appVer, String appTip, String appUrl) {
        this.appVer = appVer;
        this.appTip = appTip;
        this.appUrl = appUrl;
    }
}
