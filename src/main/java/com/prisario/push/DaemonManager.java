/*
 * Posts a single reusable local notification whose text rotates through string resources supplied
 * in DaemonParams. init stores the params, records a first timestamp, registers activity callbacks
 * and starts a trigger, using Trigger21 from Lollipop onward and TriggerUnder21 below that. When
 * keepAlive is set, init also hands two service/receiver process configurations to DaemonClient.
 * sendNotification posts only once the configured interval has passed since the stored time, and
 * it picks the text index either by a no-repeat random draw or by a sequential cycle. Every
 * activity start cancels and restarts the trigger and resets the stored time, so the interval
 * counts from the app's last visible use.
 */
package com.prisario.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.prisario.push.service.DaemonReceiverFirst;
import com.prisario.push.service.DaemonReceiverSecond;
import com.prisario.push.service.DaemonServiceFirst;
import com.prisario.push.service.DaemonServiceSecond;
import com.prisario.push.trigger.ITrigger;
import com.prisario.push.trigger.Trigger21;
import com.prisario.push.trigger.TriggerUnder21;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class DaemonManager {
    /**
     * volatile lets the double-checked locking in getManager publish a fully built instance to
     * other threads.
     */
    private volatile static DaemonManager INSTANCE = null;
    private DaemonParams mDaemonParams;
    private final ITrigger mTrigger;
    public static final int PUSH_JOB_ID = 963852;
    public static final String PUSH_NOTIFICATION_ACTION = "PUSH_NOTIFICATION_ACTION";
    /**
     * Int extra carrying the index of the text that was shown, so the tapped target can tell which
     * message it came from.
     */
    public static final String PUSH_NOTIFICATION_DATA = "PUSH_NOTIFICATION_DATA";
    /**
     * Written by init on first run, by checkTime on each post and by resetTime on every activity
     * start.
     */
    private static final String PREFERENCE_KEY_LAST_TIME = "preference_key_last_time";
    private static final String PREFERENCE_KEY_RANDOM_TEXT = "preference_key_random_text";
    private static final String PREFERENCE_KEY_RECYCLER_TEXT = "preference_key_recycler_text";
    private static final int NOTIFICATION_ID = 963852;
    /**
     * Set before the parameter check, so it reads true even when init returns early.
     */
    private boolean mHasAttachBaseContext = false;

    public static DaemonManager getManager() {
	if (INSTANCE == null) {
	    synchronized (DaemonManager.class) {
		if (INSTANCE == null) {
		    INSTANCE = new DaemonManager();
		}
	    }
	}
	return INSTANCE;
    }

    private DaemonManager() {
	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	    mTrigger = new Trigger21();
	} else {
	    mTrigger = new TriggerUnder21();
	}
    }

    public void init(Application application, DaemonParams params) {
	mHasAttachBaseContext = true;
	// With no texts, init returns before registering callbacks or the trigger, and mDaemonParams
	// stays null, so sendNotification never posts.
	if (params == null || params.getDataArray() == null || params.getDataArray().length == 0) {
	    return;
	}
	// A non-positive interval becomes one day: 24*60*60*1000 = 86,400,000 ms.
	if (params.getIntervalTime() <= 0) {
	    params.setIntervalTime(24 * 60 * 60 * 1000);
	}
	application.registerActivityLifecycleCallbacks(mCallBack);
	SharedPreferences sp = application.getSharedPreferences("preference_push", Activity.MODE_PRIVATE);
	// Seeds the time only on first run, so the first notification waits a full interval instead of
	// firing at once.
	if (sp.getLong(PREFERENCE_KEY_LAST_TIME, 0) == 0) {
	    sp.edit().putLong(PREFERENCE_KEY_LAST_TIME, System.currentTimeMillis()).apply();
	}
	mDaemonParams = params;
	if (params.isKeepAlive()) {
	    IDaemonClient daemonClient = new DaemonClient(getDaemonConfigurations());
	    daemonClient.onAttachBaseContext(application);
	    application.startService(new Intent(application, DaemonServiceFirst.class));
	}
	mTrigger.beginTrigger(application, mDaemonParams);
    }

    public boolean hasAttachBaseContext() {
	return mHasAttachBaseContext;
    }

    public void sendNotification(Context context) {
	if(mDaemonParams == null || mDaemonParams.getDataArray() == null || mDaemonParams.getDataArray().length == 0) {
	    return;
	}
	// checkTime also stores the new time when it passes, so a second call within the interval
	// returns here.
	if (!checkTime(context)) {
	    return;
	}
	NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	// A resource id of 0 means unset for the title and both icons, and each is applied only when
	// nonzero.
	if (mDaemonParams.getTitle() != 0) {
	    builder.setContentTitle(context.getString(mDaemonParams.getTitle()));
	}
	// This call also persists the chosen index, so every post advances the rotation.
	int index = getContentTextIndex(context);
	String msg = parseEmojiString(context.getString(mDaemonParams.getDataArray()[index]));
	builder.setContentText(msg);
	builder.setTicker(msg);
	PendingIntent pendingIntent = getPendingIntent(context, index);
	builder.setContentIntent(pendingIntent);
	if (mDaemonParams.getNotificationSmallIcon() != 0) {
	    builder.setSmallIcon(mDaemonParams.getNotificationSmallIcon());
	}
	if (mDaemonParams.getNotificationLargeIcon() != 0) {
	    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
		    mDaemonParams.getNotificationLargeIcon()));
	}
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    builder.setPriority(Notification.PRIORITY_LOW);
	}
	builder.setOnlyAlertOnce(true);
	builder.setOngoing(false);
	builder.setAutoCancel(true);
	builder.setWhen(System.currentTimeMillis());
	builder.setDefaults(Notification.DEFAULT_LIGHTS);
	NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	// The fixed id replaces any earlier notification from this class instead of stacking a new
	// one.
	manager.notify(NOTIFICATION_ID, builder.build());
    }

    // Replaces each "[hex]" sequence with the character of that code point.
    public String parseEmojiString(String emojiStr) {
	// Any failure, such as non-hex text between brackets, is caught and the input returned
	// unchanged, since emojiStr is reassigned only after the whole loop succeeds.
	if (emojiStr == null) {
	    return emojiStr;
	}
	try {
	    StringBuilder builder = new StringBuilder();
	    int start = 0, end = 0;
	    int len = emojiStr.length();
	    for (int i = 0; i < len; i++) {
		if (emojiStr.charAt(i) == '[') {
		    start = i;
		    // Copies the plain text before this '[', starting just past the previous ']' or from 0
		    // if none. For example, "a[41]b" appends "a" here, the char for 0x41 at ']', and "b"
		    // as the tail, giving "aAb".
		    if (start > 0 && start >= end + 1) {
			builder.append(emojiStr.substring(end == 0 ? 0 : end + 1, start));
		    }
		} else if (emojiStr.charAt(i) == ']') {
		    end = i;
		    if (end > start) {
			builder.append(Character.toChars(Integer.valueOf(emojiStr.substring(start + 1, end), 16)));
		    }
		}
	    }
	    // The tail is copied from a '[' that no ']' closed, whose leading text is already copied, or
	    // from the start (start is 0) when no ']' was seen; otherwise from just past the last ']'.
	    end = (start > end || end == 0) ? start : end + 1;
	    if (end < len) {
		builder.append(emojiStr.substring(end, len));
	    }
	    emojiStr = builder.toString();
	} catch (Exception e) {
	}
	return emojiStr;
    }

    /**
     * Stops the trigger and restarts the interval clock; reset then begins the trigger again.
     */
    private void cancel(Context context) {
	mTrigger.cancelTrigger(context, mDaemonParams);
	resetTime(context);
    }

    private void reset(Context context) {
	cancel(context);
	start(context);
    }

    private int getContentTextIndex(Context context) {
	if (mDaemonParams.getMode() == DaemonParams.MODE_RANDOM) {
	    return getContentTextIndexWithRandom(context);
	}
	return getContentTextIndexWithRecycler(context);
    }

    /**
     * The sum of the texts' hashes offsets the stored value, and int overflow wraps the same way
     * on both sides. For example, with three texts and a stored value of H+2, lastIndex is 2, so
     * nowIndex becomes 3, which is out of range and wraps to 0, and H+0 is stored.
     */
    private int getContentTextIndexWithRecycler(Context context) {
	int[] dataArray = mDaemonParams.getDataArray();
	int hashCode = 0;
	for (int data : dataArray) {
	    hashCode += context.getString(data).hashCode();
	}
	// The stored index is offset by the texts' hash, so a changed text set restarts the cycle.
	SharedPreferences sp = context.getSharedPreferences("preference_push", Activity.MODE_PRIVATE);
	int lastIndex = sp.getInt(PREFERENCE_KEY_RECYCLER_TEXT, 0) - hashCode;
	int nowIndex = lastIndex + 1;
	// Also catches a stale value left by a different text set, which usually lands outside
	// 0..length-1 and restarts at 0.
	if (nowIndex < 0 || nowIndex >= dataArray.length) {
	    nowIndex = 0;
	}
	sp.edit().putInt(PREFERENCE_KEY_RECYCLER_TEXT, nowIndex + hashCode).apply();
	return nowIndex;
    }

    /**
     * Keeps an "&"-joined list of indexes already shown and picks uniformly among the rest. For
     * example, with three texts and "2&0" stored, the only choice is 1, giving "2&0&1". The next
     * call finds none left, clears the list and may pick any index, including the one just shown.
     */
    public int getContentTextIndexWithRandom(Context context) {
	int[] dataArray = mDaemonParams.getDataArray();
	SharedPreferences sp = context.getSharedPreferences("preference_push", Activity.MODE_PRIVATE);
	String randomArrayStr = sp.getString(PREFERENCE_KEY_RANDOM_TEXT, null);
	List<String> randomList = new LinkedList<>();
	if (randomArrayStr != null) {
	    String[] randomArray = randomArrayStr.split("&");
	    randomList.addAll(Arrays.asList(randomArray));
	}
	List<Integer> surplusList = new LinkedList<>();
	for (int i = 0; i < dataArray.length; i++) {
	    if (!randomList.contains(String.valueOf(i))) {
		surplusList.add(i);
	    }
	}
	if (surplusList.isEmpty()) {
	    randomList.clear();
	    for (int i = 0; i < dataArray.length; i++) {
		surplusList.add(i);
	    }
	}
	Random r = new Random();
	int index = surplusList.get(r.nextInt(surplusList.size()));
	randomList.add(String.valueOf(index));
	StringBuilder builder = new StringBuilder();
	for (int i = 0; i < randomList.size(); i++) {
	    builder.append(randomList.get(i));
	    if (i != randomList.size() - 1) {
		builder.append("&");
	    }
	}
	sp.edit().putString(PREFERENCE_KEY_RANDOM_TEXT, builder.toString()).apply();
	return index;
    }

    public DaemonParams getDaemonParams() {
	return mDaemonParams;
    }

    /**
     * Called by reset after cancel on each activity start, using whatever params init stored.
     */
    public void start(Context context) {
	mTrigger.beginTrigger(context, mDaemonParams);
    }

    /**
     * Each configuration names a process, a service class and a receiver class; init passes both
     * to DaemonClient.
     */
    private DaemonConfigurations getDaemonConfigurations() {
	DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
		"com.prisario.push:daemon1", DaemonServiceFirst.class.getCanonicalName(),
		DaemonReceiverFirst.class.getCanonicalName());
	DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
		"com.prisario.push:daemon2", DaemonServiceSecond.class.getCanonicalName(),
		DaemonReceiverSecond.class.getCanonicalName());
	return new DaemonConfigurations(configuration1, configuration2);
    }

    /**
     * Passes once at least intervalTime ms have elapsed. For example, with an interval of
     * 86,400,000, a last time of 1,000 and a now of 86,401,000, it passes. Only a passing check
     * moves the stored time.
     */
    private boolean checkTime(Context context) {
	SharedPreferences sp = context.getSharedPreferences("preference_push", Activity.MODE_PRIVATE);
	long nowTime = System.currentTimeMillis();
	long lastTime = sp.getLong(PREFERENCE_KEY_LAST_TIME, 0);
	boolean result = nowTime - lastTime >= mDaemonParams.getIntervalTime();
	if (result) {
	    sp.edit().putLong(PREFERENCE_KEY_LAST_TIME, nowTime).apply();
	}
	return result;
    }

    private void resetTime(Context context) {
	SharedPreferences sp = context.getSharedPreferences("preference_push", Activity.MODE_PRIVATE);
	sp.edit().putLong(PREFERENCE_KEY_LAST_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * The tap intent type follows what the target class extends: Service, Activity or
     * BroadcastReceiver. A null target or any other class falls back to the app's launch intent.
     */
    private PendingIntent getPendingIntent(Context context, int index) {
	PendingIntent pendingIntent = null;
	Class<?> component = mDaemonParams.getPenddingTargetComponent();
	if (component != null) {
	    if (Service.class.isAssignableFrom(component)) {
		Intent i = new Intent(context, component);
		i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		i.setAction(PUSH_NOTIFICATION_ACTION);
		i.putExtra(PUSH_NOTIFICATION_DATA, index);
		// A time-based request code keeps each PendingIntent distinct, so an earlier one with
		// older extras is not returned in its place.
		pendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), i, 0);
	    } else if (Activity.class.isAssignableFrom(component)) {
		Intent i = new Intent(context, component);
		i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		i.setAction(PUSH_NOTIFICATION_ACTION);
		i.putExtra(PUSH_NOTIFICATION_DATA, index);
		pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);
	    } else if (BroadcastReceiver.class.isAssignableFrom(component)) {
		Intent i = new Intent(context, component);
		i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		i.setAction(PUSH_NOTIFICATION_ACTION);
		i.putExtra(PUSH_NOTIFICATION_DATA, index);
		pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), i, 0);
	    }
	}
	if (pendingIntent == null) {
	    try {
		// getLaunchIntentForPackage returns null for a package with no launcher activity. The
		// catch then leaves pendingIntent null, and the notification gets no content intent.
		Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		i.setAction(PUSH_NOTIFICATION_ACTION);
		i.putExtra(PUSH_NOTIFICATION_DATA, index);
		pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return pendingIntent;
    }

    /**
     * Only onActivityStarted acts: each start of any activity in the application calls reset.
     */
    private Application.ActivityLifecycleCallbacks mCallBack = new Application.ActivityLifecycleCallbacks() {

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
	    reset(activity.getApplicationContext());
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}
    };
}
