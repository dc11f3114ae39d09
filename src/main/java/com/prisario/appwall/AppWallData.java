/*
 * Keeps one in-memory list of promoted-app entries ("gifts") parsed from an XML feed, and derives
 * from it the top-of-list gift, the next gift to show, the sidebar rotation list and an unclicked
 * count. init restores the cached XML and the clicked and recorded-install package lists from
 * AppWallPreferences, then checkData chooses between a background download through
 * AppWallXmlGetter and a local refresh of clicked and installed flags. A finished download reaches
 * notifyEnded on the main thread, which reparses the feed, persists it and informs listeners.
 * Package add and remove broadcasts lead into doInstalledOperaion, and each refresh broadcasts the
 * unclicked count to the app's own package.
 */
package com.prisario.appwall;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.prisario.appwall.image.AppWallImageLoader;
import com.prisario.appwall.util.AppWallPreferences;
import com.prisario.appwall.util.GiftUtils;
import com.prisario.appwall.util.OnAppWallListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppWallData {

    /**
     * Eager singleton, but nearly every method dereferences context or mParams, so init must run
     * before anything else is called.
     */
    private final static AppWallData instance = new AppWallData();

    public final static AppWallData getInstance() {
        return instance;
    }

    /*
     * 广告数据
     */
    private final List<GiftEntity> mData = new ArrayList<GiftEntity>();

    /**
     * Sticky gift handed out by getNextShowGift; it is reused until its show entity reports it was
     * opened, or until a changed feed clears it through resetNextShowGift.
     */
    private GiftShowEntity mNextShowGift;

    /**
     * 广告侧边栏轮换列表（安装后，就去除）
     */
    private final List<GiftEntity> mSwitchList = new ArrayList<GiftEntity>();

    /*
     * 已点击的包名列表
     */
    private final List<String> mClickedPackageNames = new ArrayList<String>();
    /*
     * 需要统计安装信息的包名列表
     */
    private final List<String> mUpdatePackageNames = new ArrayList<String>();

    /**
     * Listeners told when a load starts or ends and when click states are refreshed;
     * addAppWallDataListener keeps out duplicates and null entries are skipped when notifying.
     */
    private final List<AppWallDataListener> mListeners = new ArrayList<AppWallData.AppWallDataListener>();
    /**
     * Lifecycle listeners that the notifyActivity methods forward to, kept without duplicates.
     */
    private final List<OnAppWallListener> mAppWallListeners = new ArrayList<OnAppWallListener>();

    private Context context;
    private AppWallParams mParams;

    private AppBroadcastReceiver mReceiver;
    private AppWallUrl mAppWallUrl;

    /**
     * Set on the download thread before the fetch and cleared after the result is posted; while
     * true, checkData and checkDataToday return without doing anything.
     */
    private boolean isRunning;
    private boolean isAdPictureCanLoaded;

    public void init(Context context, AppWallParams params) {
        // Only the first call initializes; later calls are ignored even when they pass different
        // params, because context is already set.
        if (this.context == null) {
            if (params != null) {
                mParams = params;
            } else {
                mParams = new AppWallParams();
            }
            this.context = context;
            isAdPictureCanLoaded = mParams.isAdPictureCanLoaded();
            /** Initialize the image cache directory. */
            File file = context.getExternalCacheDir();
            // getExternalCacheDir returns null when external storage is unavailable, so the same
            // per-app cache path is built by hand under the external storage root.
            if (file == null) {
                String str = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/"
                        + context.getPackageName() + "/cache/";
                file = new File(str);
            }
            // Static cache directory shared through GiftUtils; images then live in a "gift"
            // subfolder of the cache directory.
            GiftUtils.IMAGE_CACHE_DIR = file.getAbsolutePath() + "/gift/";
            /** Whether to turn on the log mode. */
            GiftUtils.isLogEnabled = mParams.isLogEnabled();

            if (GiftUtils.isLogEnabled) {
                GiftUtils.logToSDCard("AppWall版本:6.2");
            }

            // The URL must be parsed before parseGiftXml, which takes it as an argument.
            mAppWallUrl = GiftUtils.parseAppWallUrl(context);

            /** Load any cached data preferences. */
            AppWallPreferences.getInstance().init(this.context);

            // Restores the last stored feed so gifts are available before, or without, any
            // download.
            String cacheXml = AppWallPreferences.getInstance().getAppWallDataPreferenceValue();
            mData.clear();
            mData.addAll(GiftUtils.parseGiftXml(mAppWallUrl, cacheXml));

            String cachePackageStr = AppWallPreferences.getInstance().getClickedPackageNamesPreferenceValue();
            mClickedPackageNames.addAll(GiftUtils.parseClickedPackageNames(cachePackageStr));

            String updatePackageStr = AppWallPreferences.getInstance().getUpdatePackageNamesPreferenceValue();
            mUpdatePackageNames.addAll(GiftUtils.parseClickedPackageNames(updatePackageStr));

            // Runs after both package lists are restored, since the local refresh path
            // (checkClickedData) reads them to set each entry's clicked state and to decide which
            // installs are new.
            checkData();

            /** Get the data of the sidebar shift. */
            mSwitchList.clear();
            // Sidebar rule: an entry joins only if it is not installed and its icon is marked
            // loaded; doInstalledOperaion and notifyEnded rebuild the list with the same rule.
            List<GiftEntity> list = mData;
            for (GiftEntity entity : list) {
                if (!entity.isHasInstalled() && entity.isIconLoaded()) {
                    mSwitchList.add(entity);
                }
            }
        }
    }

    /**
     * Registers at most once: returns true when a receiver is newly registered and false when one
     * already exists. The "package" data scheme is needed because package-added and
     * package-removed broadcasts carry package URIs, which a filter without that scheme would not
     * match.
     */
    public boolean registReceiver() {
        if (mReceiver == null) {
            mReceiver = new AppBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addDataScheme("package");
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            context.registerReceiver(mReceiver, filter);

            return true;
        }

        return false;
    }

    /**
     * Does nothing when no receiver is registered; clearing the field lets registReceiver register
     * again later.
     */
    public void unregistReceiver() {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /***
     * Returns the first piece of data that needs to be displayed on top of the list.
     */
    public GiftEntity getFirstEntityForShowOnList() {
        // Only the first entry of mData is considered; null is returned when the list is empty or
        // that entry was clicked or installed.
        if (mData.isEmpty()) {
            return null;
        }
        GiftEntity ge = mData.get(0);
        /** If installed or clicked */
        if (ge.isHasClicked() || ge.isHasInstalled()) {
            return null;
        }

        /** If it has already been shown on top often enough. */
        int count = AppWallPreferences.getInstance().getGiftShowCountValue(ge.getPackageName() + "_list");
        if (GiftUtils.isLogEnabled) {
            Log.e("AppWallData", "getFirstEntityForShowOnList:" + ge.getPackageName() + " count:" + count);
        }
        // The counter uses the key packageName + "_list", separate from the bare package key. With
        // the default limit of 6, a count of 5 still returns the gift and a count of 6 returns
        // null.
        if (count >= mParams.getFirstGiftShowCountOnList()) {
            return null;
        }
        return ge;
    }

    /***
     * When the list is displayed, add the number of displays to the first data.
     */
    public void updateFirstEntityForShowOnList() {
        // Goes through getFirstEntityForShowOnList, so the counter stops growing at the limit:
        // with the default 6 it climbs from 0 to 6 and then stays there.
        GiftEntity ge = getFirstEntityForShowOnList();
        if (ge != null) {
            int count = AppWallPreferences.getInstance().getGiftShowCountValue(ge.getPackageName() + "_list") + 1;
            if (GiftUtils.isLogEnabled) {
                Log.e("AppWallData", "updateFirstEntityForShowOnList:" + ge.getPackageName() + " count:" + count);
            }
            AppWallPreferences.getInstance().setGiftShowCountValue(ge.getPackageName() + "_list", count);
        }
    }

    /***
     * Opens the app store for the given gift and marks it as clicked.
     */
    public void skipFirstEntityForShowOnList(GiftEntity entity) {
        // A null entity is ignored. addClickedPackageName also raises the gift's bare-key show
        // count to maxCount and persists the clicked list.
        if (entity != null) {
            GiftUtils.skipToAppStore(context, entity);
            addClickedPackageName(entity.getPackageName());
            entity.setHasClicked(true);
        }
    }

    /**
     * To get the automatic jump ad
     */
    public GiftEntity getFirstAutoSkipGift() {
        // Only when autoSkip is set; with MAX at 1 the loop examines index 0 alone, so a clicked
        // or installed first entry yields null even if later entries qualify.
        if (!mData.isEmpty() && mParams.isAutoSkip()) {
            int MAX = 1;
            for (int i = 0; i < MAX; i++) {
                GiftEntity entity = mData.get(i);
                // Skip it if it was already clicked or installed.
                if (entity.isHasClicked() || entity.isHasInstalled()) {
                    continue;
                }
                return entity;
            }
        }
        return null;
    }

    /**
     * Returns the display target type
     */
    public int getTarget() {
        return mParams.getTarget();
    }

    public int getMaxCount() {
        return mParams.getMaxCount();
    }

    /**
     * Obtain the next Ad Gift presentation
     */
    public GiftShowEntity getNextShowGift() {
        // When isNetEnabled is set, nothing is shown without an available active network.
        if (mParams.isNetEnabled() && !isNetworkConnected(context)) {
            return null;
        }
        if (mData.isEmpty()) {
            return null;
        }
        boolean isAllInstalled = true;
        for (GiftEntity entity : mData) {
            if (!entity.isHasInstalled()) {
                isAllInstalled = false;
            }
        }
        if (isAllInstalled) {
            return null;
        }
        /** Keep showing the previous gift until it has been opened */
        if (mNextShowGift != null && !mNextShowGift.isHasOpened()) {
            // The same gift is kept until it has been opened; only its loaded state is reset.
            mNextShowGift.resetLoaded();
        } else {
            /** Otherwise show the first gift, unless it is installed */
            if (mData.get(0).isHasInstalled()) {
                return null;
            }
            mNextShowGift = new GiftShowEntity(mData.get(0));
        }

        return mNextShowGift;
    }

    /**
     * Writes the count to the entity and under the bare package-name key, which checkClickedData
     * reads back into every entry.
     */
    public void setGiftShowCount(GiftEntity entity, int count) {
        entity.setShowCount(count);
        AppWallPreferences.getInstance().setGiftShowCountValue(entity.getPackageName(), count);
    }

    public void resetNextShowGift() {
        mNextShowGift = null;
    }

    public void checkData() {
        if (GiftUtils.isLogEnabled) {
            GiftUtils.logToSDCard("checkData...");
        }
        // No check while a download thread is running.
        if (isRunning) {
            return;
        }
        boolean isTimeAllowed = false;
        // Example: with the default updateInterval of 259200000 ms, a last successful fetch four
        // days ago (345600000 ms) is over the limit, so a download starts.
        if (System.currentTimeMillis() - AppWallPreferences.getInstance().getLastUpdatePreferenceValue() > mParams
                .getUpdateInterval()) {
            isTimeAllowed = true;
        }

        if (GiftUtils.isLogEnabled) {
            GiftUtils.logToSDCard("loadDataFromNet-->No data exists:" + mData.isEmpty() + " isTimeAllowed:"
                    + isTimeAllowed);
        }
        // An empty list forces a download regardless of elapsed time; otherwise only the local
        // clicked and installed states are refreshed.
        if (mData.isEmpty() || isTimeAllowed) {
            loadDataFromNet();
        } else {
            checkClickedData();
        }

    }

    /***
     * Reloads the data from the net if the short update interval has passed,
     * otherwise refreshes the clicked and installed states.
     */
    public void checkDataToday() {
        if (GiftUtils.isLogEnabled) {
            GiftUtils.logToSDCard("checkDataToday...");
        }
        if (isRunning) {
            return;
        }
        boolean needUpdate = false;
        long now = System.currentTimeMillis();
        long updateTime = AppWallPreferences.getInstance().getLastUpdatePreferenceValue();
        // Example: with the default subUpdateInterval of 300000 ms, a last fetch six minutes ago
        // (360000 ms) exceeds it and triggers a download.
        if (now - updateTime > mParams.getSubUpdateInterval()) {
            needUpdate = true;
        }
        if (GiftUtils.isLogEnabled) {
            GiftUtils.logToSDCard("needUpdate:" + needUpdate);
        }
        if (needUpdate) {
            loadDataFromNet();
        } else {
            checkClickedData();
        }
    }

    /***
     * The software installation is uninstalled after downloading. After the operation is performed, the relevant interface is notified.
     * 
     * @param packageName
     * @param isInstalled
     */
    public void doInstalledOperaion(String packageName, boolean isInstalled) {
        // Every entry with a matching package name is updated; when none matches, the sidebar is
        // not rebuilt and no listener is called.
        boolean resetData = false;
        for (GiftEntity entity : mData) {
            if (entity.getPackageName().equals(packageName)) {
                resetData = true;
                entity.setHasInstalled(isInstalled);
            }
        }

        if (resetData) {
            mSwitchList.clear();
            for (GiftEntity entity : mData) {
                if (!entity.isHasInstalled() && entity.isIconLoaded()) {
                    mSwitchList.add(entity);
                }
            }

            // Listeners get onLoadEnded(true) even though nothing was downloaded, so views redraw
            // from the changed install state.
            for (AppWallDataListener l : mListeners) {
                if (null != l) {
                    l.onLoadEnded(true);
                }
            }
        }
    }

    /***
     * If there are new icons for shifting, add those shifted views
     * 
     * @param iconPath
     */
    public void addSwitchData(String iconPath) {
        // Picks the first entry whose icon path equals iconPath, which must not be null because
        // equals is called on it. With no match, entity stays null and the overload does nothing.
        GiftEntity entity = null;
        for (GiftEntity e : mData) {
            if (iconPath.equals(e.getIconPath())) {
                entity = e;
                break;
            }
        }

        addSwitchData(entity);
    }

    public void addSwitchData(GiftEntity entity) {
        /** Add the gift to the switch list once its icon is loaded, unless it is installed */
        if (entity != null && !mSwitchList.contains(entity) && !entity.isHasInstalled()) {
            // Marking the icon loaded keeps the entry in the sidebar when mSwitchList is later
            // rebuilt by the isIconLoaded rule.
            entity.setIconLoaded(true);
            mSwitchList.add(entity);
        }
    }

    public GiftEntity getFirstEntity() {
        return mData.isEmpty() ? null : mData.get(0);
    }

    public List<GiftEntity> getSwitchList() {
        // Returns the live field, so callers see later rebuilds and additions.
        return mSwitchList;
    }

    public void loadDataFromNet() {
        // Listeners get onLoadStarted before the worker thread starts; the result arrives later in
        // notifyEnded on the main thread.
        notifyStarted();
        new AppWallXmlGetter().start();
    }

    /***
     * Loads the data from the net only if the download is configured to happen by click.
     */
    public void loadDataFromNetAuto() {
        // Downloads only when the params enable download-by-click; otherwise this call does
        // nothing.
        if (mParams.isDownloadByClick()) {
            loadDataFromNet();
        }
    }

    public void loadAdPicture(GiftShowEntity entity) {
        // The flag is copied from the params in init, so changing the params afterwards has no
        // effect here.
        if (isAdPictureCanLoaded) {
            AppWallImageLoader.load(entity);
        }
    }

    public void notifyEnded(String xml) {
        // A null xml stands for a failed fetch or an unchanged feed; the current data is then kept
        // and listeners receive false.
        if (xml != null) {
            mData.clear();
            mData.addAll(GiftUtils.parseGiftXml(mAppWallUrl, xml));

            /** Load the icons of all gifts */
            for (GiftEntity entity : mData) {
                // Prefetches every entry's icon, passing no target view.
                AppWallImageLoader.load(null, entity.getIconPath());
            }
            /** First ad picture loaded */
            for (Iterator<GiftEntity> iterator = mData.iterator(); iterator.hasNext();) {
                GiftEntity entity = iterator.next();
                loadAdPicture(new GiftShowEntity(entity));
                // The break ends the loop after the first entry, so only the first gift's ad
                // picture is preloaded.
                break;
            }

            /** This update has not been clicked on state */
            checkClickedData();

            /** Update the Turnover Data */
            mSwitchList.clear();
            for (GiftEntity entity : mData) {
                if (!entity.isHasInstalled() && entity.isIconLoaded()) {
                    mSwitchList.add(entity);
                }
            }

            // Persisted so the next init can restore it and the next download can compare against
            // it.
            AppWallPreferences.getInstance().setAppWallDataPreferenceValue(xml);
        }

        boolean isDataUpdated = false;
        if (xml != null) {
            isDataUpdated = true;
        }

        for (AppWallData.AppWallDataListener l : mListeners) {
            if (null != l) {
                l.onLoadEnded(isDataUpdated);
            }
        }

        /** Statistical quantity */
        Intent intent = new Intent("popularize.newnum");
        // Limits the broadcast to this app's own package; the count reflects the data just parsed.
        intent.setPackage(context.getPackageName());
        intent.putExtra("newnum", String.valueOf(getUnclickedCount()));
        context.sendBroadcast(intent);
    }

    /**
     * With no data the count is 5. Otherwise it counts entries whose index is below 5 and that are
     * neither clicked nor installed; for example, indexes 0 to 4 with one clicked and one
     * installed give 3.
     */
    public int getUnclickedCount() {
        if (mData.isEmpty()) {
            return 5;
        } else {
            int count = 0;
            for (GiftEntity entity : mData) {
                if (!entity.isHasClicked() && !entity.isHasInstalled() && entity.getIndex() < 5) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Rebuilds each entry's clicked flag from the persisted list, its installed flag from
     * PackageManager, and its show count from the bare package key.
     */
    private void checkClickedData() {
        PackageManager pm = context.getPackageManager();
        boolean isUpdated = false;
        for (GiftEntity entity : mData) {
            entity.setHasClicked(mClickedPackageNames.contains(entity.getPackageName()));
            entity.setHasInstalled(GiftUtils.hasInstalled(pm, entity.getPackageName()));

            int count = AppWallPreferences.getInstance().getGiftShowCountValue(entity.getPackageName());
            entity.setShowCount(count);

            /** Whether to note the installation of statistical information */
            if (entity.isHasClicked() && entity.isHasInstalled()
                    && !mUpdatePackageNames.contains(entity.getPackageName())) {
                // Records an install once per package: only when the entry is both clicked and
                // installed and its package is not yet in the recorded list.
                mUpdatePackageNames.add(entity.getPackageName());
                isUpdated = true;
                /** Umeng Statistics */

                /** Position in the list, starting from 1 */
                String listArrary = String.valueOf(entity.getIndex() + 1);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Appinstall", entity.getTitle());
                map.put("ListArray", listArrary);
                MobclickAgent.onEvent(context, "which_app_install", map);
            }
        }

        // The recorded list is written back only when a new package was added during this pass.
        if (isUpdated) {
            String updatePackageStr = GiftUtils.createClickedPackageNamesString(mUpdatePackageNames);
            AppWallPreferences.getInstance().setUpdatePackageNamesPreferenceValue(updatePackageStr);
        }

        // Listeners and the count broadcast are notified on every call, even when nothing changed.
        notifyClicked();
    }

    public void addClickedPackageName(String packageName) {
        /** Advertising has been clicked on the column, the number of displays are put into the number of most */
        AppWallPreferences.getInstance().setGiftShowCountValue(packageName, mParams.getMaxCount());

        // Only a new package is persisted and triggers a full refresh of clicked and installed
        // states.
        if (!mClickedPackageNames.contains(packageName)) {
            mClickedPackageNames.add(packageName);
            String cachePackageStr = GiftUtils.createClickedPackageNamesString(mClickedPackageNames);
            AppWallPreferences.getInstance().setClickedPackageNamesPreferenceValue(cachePackageStr);
            checkClickedData();
        }
    }

    /**
     * Returns the gifts that are not installed
     */
    public List<GiftEntity> getUninstalledData() {
        // Builds a new list on each call, in feed order.
        List<GiftEntity> result = new ArrayList<GiftEntity>();
        for (GiftEntity entity : mData) {
            if (!entity.isHasInstalled()) {
                result.add(entity);
            }
        }

        return result;
    }

    /**
     * Returns the uninstalled gifts whose icon is cached
     */
    public List<GiftEntity> getSwitchData() {
        // Decides by a non-empty cached file on disk, not by the isIconLoaded flag that governs
        // mSwitchList, so the two lists can differ.
        List<GiftEntity> result = new ArrayList<GiftEntity>();
        for (GiftEntity entity : mData) {
            if (!entity.isHasInstalled()) {
                String path = GiftUtils.getImagePath(entity.getIconPath());
                File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    result.add(entity);
                }
            }
        }

        return result;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public boolean hasData() {
        return !mData.isEmpty();
    }

    public void notifyStarted() {
        for (AppWallData.AppWallDataListener l : mListeners) {
            if (null != l) {
                l.onLoadStarted();
            }
        }

        /** Statistical quantity */
        Intent intent = new Intent("popularize.newnum");
        intent.setPackage(context.getPackageName());
        intent.putExtra("newnum", String.valueOf(getUnclickedCount()));
        context.sendBroadcast(intent);
    }

    public void notifyClicked() {
        for (AppWallData.AppWallDataListener l : mListeners) {
            if (null != l) {
                l.onClickEnded();
            }
        }

        /** Statistical quantity */
        Intent intent = new Intent("popularize.newnum");
        intent.setPackage(context.getPackageName());
        intent.putExtra("newnum", String.valueOf(getUnclickedCount()));
        context.sendBroadcast(intent);
    }

    public void addAppWallDataListener(AppWallDataListener l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeAppWallDataListener(AppWallDataListener l) {
        mListeners.remove(l);
    }

    public interface AppWallDataListener {
        public void onLoadStarted();

        public void onLoadEnded(boolean isDataUpdated);

        public void onClickEnded();
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise returns the
     * active network's availability.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * The four notifyActivity methods forward one lifecycle step each to every registered
     * OnAppWallListener in registration order, skipping null entries.
     */
    public void notifyActivityResume() {
        for (OnAppWallListener listener : mAppWallListeners) {
            if (null != listener) {
                listener.onResume();
            }
        }
    }

    public void notifyActivityStart() {
        for (OnAppWallListener listener : mAppWallListeners) {
            if (null != listener) {
                listener.onStart();
            }
        }
    }

    public void notifyActivityPause() {
        for (OnAppWallListener listener : mAppWallListeners) {
            if (null != listener) {
                listener.onPause();
            }
        }
    }

    public void notifyActivityStop() {
        for (OnAppWallListener listener : mAppWallListeners) {
            if (null != listener) {
                listener.onStop();
            }
        }
    }

    public void addAppWallListener(OnAppWallListener l) {
        if (!mAppWallListeners.contains(l)) {
            mAppWallListeners.add(l);
        }
    }

    public void removeAppWallListener(OnAppWallListener l) {
        mAppWallListeners.remove(l);
    }

    /***
     * Thread gets the data
     * 
     */
    public class AppWallXmlGetter extends Thread {
        /**
         * Created on the worker thread but bound to the main looper, so the toasts and notifyEnded
         * run on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void run() {

            if (GiftUtils.isLogEnabled) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        /** Toast for Test */
                        Toast.makeText(context, "Get data from net now", Toast.LENGTH_LONG).show();
                    }
                });
            }

            isRunning = true;
            // Blocking fetch, done here on the worker thread.
            final String xml = GiftUtils.loadGiftXmlFromNet(mAppWallUrl);
            /** Confirm whether the data is consistent */
            final boolean isSame = (xml != null && xml.equals(AppWallPreferences.getInstance()
                    .getAppWallDataPreferenceValue()));
            // A fetch counts as unchanged only when it returned XML equal to the stored feed; a
            // null result never counts as the same.
            if (GiftUtils.isLogEnabled) {
                GiftUtils.logToSDCard("LoadEnd:" + (isSame ? "It's same!" : "It's not same!"));
            }
            /** Update last access time */
            if (xml != null) {
                if (!isSame) {
                    // A changed feed drops the sticky gift, so getNextShowGift starts over from
                    // the new first entry.
                    resetNextShowGift();
                }
                // Stamped after any successful fetch, changed or not, so both interval checks
                // restart; a failed fetch leaves the time, and the next check retries.
                AppWallPreferences.getInstance().setLastUpdatePreferenceValue(System.currentTimeMillis());
            }

            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (GiftUtils.isLogEnabled) {
                        String text = "Get data failed";
                        if (xml != null) {
                            text = "Get data successed";
                        }

                        if (mAppWallUrl.isSecondUsed()) {
                            text += " from second url";
                        } else {
                            text += " from frist url";
                        }

                        if (!isSame) {
                            text += ", data is changed";
                        } else {
                            text += ", data is not changed";
                        }
                        /** Toast for Test */
                        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                    }
                    // An unchanged feed is passed on as null, so notifyEnded skips reparsing and
                    // listeners receive false, just as after a failure.
                    notifyEnded(isSame ? null : xml);
                }
            });
            // Cleared on the worker thread right after posting, which can happen before the posted
            // runnable has run.
            isRunning = false;
        }
    }

    public String getPackageName() {
        // Null before init has supplied a context.
        return context != null ? context.getPackageName() : null;
    }
}
