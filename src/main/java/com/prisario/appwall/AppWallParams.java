/*
 * Holds the settings that AppWallData reads: display target, show-count limits, update intervals
 * and feature flags. Each setter returns this so calls chain, and init falls back to a default
 * instance when given null. init copies only the log and ad-picture flags; every other value is
 * read from this object each time it is used.
 */
package com.prisario.appwall;

/**
 * 各种业务数据构造器
 * 
 */
public class AppWallParams {
    /**
     * Values for target, which AppWallData.getTarget returns as given; setTarget does not check
     * the value.
     */
    public final static int TARGET_NONE = 0;
    public final static int TARGET_DIALOG = 1;
    public final static int TARGET_ACTIVITY = 2;

    /**
     * When true, getFirstAutoSkipGift may return the first entry.
     */
    private boolean autoSkip = false;
    /*
     * 前多少个标记出来
     */
    private int maxCount = 4;
    /*
     * 前多少个定义为间隔比较小（为了强制得到展示）
     */
    private int firstIntervalCount = 5;
    private boolean showDetails = false;
    /**
     * When true, getNextShowGift returns null unless a network is available.
     */
    private boolean isNetEnabled = true;
    private int target;
    /**
     * Copied into the static GiftUtils.isLogEnabled during init, so later changes here have no
     * effect.
     */
    private boolean isLogEnabled;
    /*
     * 是否点击后下载
     */
    private boolean isDownloadByClick = false;
    /**
     * Long interval used by checkData; 3 × 24 × 3600 × 1000 ms gives this value.
     */
    private long updateInterval = 259200000L;// 默认三天
    /**
     * Short interval used by checkDataToday; 5 × 60 × 1000 ms gives this value.
     */
    private long subUpdateInterval = 300000;// 默认5分钟
    // 是否允许加载广告图片
    private boolean isAdPictureCanLoaded = false;
    // 首页列表，第一个前几次必须出现
    private int firstGiftShowCountOnList = 6;

    public boolean isAutoSkip() {
        return autoSkip;
    }

    public AppWallParams setAutoSkip(boolean autoSkip) {
        this.autoSkip = autoSkip;
        return this;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * The value written as the show count of every gift whose package is clicked.
     */
    public AppWallParams setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public int getFirstIntervalCount() {
        return firstIntervalCount;
    }

    public AppWallParams setFirstIntervalCount(int firstIntervalCount) {
        this.firstIntervalCount = firstIntervalCount;
        return this;
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    public AppWallParams setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
        return this;
    }

    public long getUpdateInterval() {
        return updateInterval;
    }

    public AppWallParams setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
        return this;
    }

    public boolean isNetEnabled() {
        return isNetEnabled;
    }

    public AppWallParams setNetEnabled(boolean isNetEnabled) {
        this.isNetEnabled = isNetEnabled;
        return this;
    }

    public boolean isDownloadByClick() {
        return isDownloadByClick;
    }

    public AppWallParams setDownloadByClick(boolean isDownloadByClick) {
        this.isDownloadByClick = isDownloadByClick;
        return this;
    }

    public int getTarget() {
        return target;
    }

    public AppWallParams setTarget(int target) {
        this.target = target;
        return this;
    }

    public boolean isAdPictureCanLoaded() {
        return isAdPictureCanLoaded;
    }

    public AppWallParams setAdPictureCanLoaded(boolean isAdPictureCanLoaded) {
        this.isAdPictureCanLoaded = isAdPictureCanLoaded;
        return this;
    }

    public boolean isLogEnabled() {
        return isLogEnabled;
    }

    public AppWallParams setLogEnabled(boolean logEnabled) {
        isLogEnabled = logEnabled;
        return this;
    }

    public long getSubUpdateInterval() {
        return subUpdateInterval;
    }

    public AppWallParams setSubUpdateInterval(long subUpdateInterval) {
        this.subUpdateInterval = subUpdateInterval;
        return this;
    }

    public int getFirstGiftShowCountOnList() {
        return firstGiftShowCountOnList;
    }

    /**
     * Limit compared against the "_list" show counter of the first gift in
     * getFirstEntityForShowOnList.
     */
    public AppWallParams setFirstGiftShowCountOnList(int firstGiftShowCountOnList) {
        this.firstGiftShowCountOnList = firstGiftShowCountOnList;
        return this;
    }
}
