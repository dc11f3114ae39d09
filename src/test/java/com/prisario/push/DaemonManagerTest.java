/*
 * Robolectric tests of the daily reminder. A job for PushJobService posts a notification only once
 * a day has passed since the stored time, starting any activity restarts that wait, and five texts
 * are shown in shuffled rounds. dayPasses moves the stored time back 24 hours rather than moving
 * the clock. remind runs the pending job once and returns what it posted.
 */
package com.prisario.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;

import com.prisario.push.trigger.PushJobService;

import game.free.bubble.bubbleshooter.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DaemonManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // DaemonManager is a singleton and the host makes a new MyApplication per test: each test's
    // MyApplication is to set it up again.
    @BeforeClass
    public static void forgetManager() {
	// Clears the singleton through reflection, so the next getManager() call finds no earlier
	// instance.
	ReflectionHelpers.setStaticField(DaemonManager.class, "INSTANCE", null);
    }

    @After
    public void tearDown() {
	forgetManager();
    }

    private void dayPasses() {
	SharedPreferences sp = app.getSharedPreferences("preference_push", Context.MODE_PRIVATE);
	// 86,400,000 ms is 24 hours. A stored time of 5,000,000 becomes -81,400,000, and an absent key
	// reads as 0. apply() updates the in-memory values at once, so the job sees the change.
	sp.edit().putLong("preference_key_last_time", sp.getLong("preference_key_last_time", 0) - 86400000L).apply();
    }

    // Runs the scheduled job; returns the notification it posted, or null.
    private Notification remind() {
	NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	// Cancelling first leaves only this run's notification in the shadow's list.
	manager.cancelAll();
	List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
	assertEquals(1, jobs.size());
	assertEquals(PushJobService.class.getName(), jobs.get(0).getService().getClassName());
	// Calls onStartJob directly on a newly created service instead of waiting for the scheduler to
	// run it.
	Robolectric.buildService(PushJobService.class).create().get().onStartJob(null);
	List<Notification> posted = shadowOf(manager).getAllNotifications();
	return posted.isEmpty() ? null : posted.get(0);
    }

    private static String text(Notification notification) {
	return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void reminderPostsOnlyOnceADayHasPassed() {
	// No day has passed yet, so nothing is posted. After a post the wait starts again, which is
	// why the final call also gives null.
	assertNull(remind());
	dayPasses();
	Notification notification = remind();
	assertNotNull(notification);
	assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	assertEquals(R.drawable.icon_push, notification.getSmallIcon().getResId());
	// Tapping the notification opens the app's launcher activity.
	assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
		shadowOf(notification.contentIntent).getSavedIntent().getComponent());
	assertNull(remind());
    }

    @Test
    public void startedActivityRestartsTheWait() {
	dayPasses();
	// Starting any Activity, even a plain one, moves the stored time up again, undoing dayPasses.
	Robolectric.buildActivity(Activity.class).create().start();
	assertNull(remind());
    }

    @Test
    public void eachRoundOfFiveRemindersShowsTheFiveTextsInRandomOrder() {
	DaemonManager manager = DaemonManager.getManager();
	// A hex code point in square brackets is replaced by its character, here a surrogate pair.
	assertEquals("Hi \uD83D\uDE00!", manager.parseEmojiString("Hi [1f600]!"));
	List<String> texts = new ArrayList<>();
	for (int id : new int[] { R.string.push_str1, R.string.push_str2, R.string.push_str3, R.string.push_str4, R.string.push_str5 }) {
	    texts.add(manager.parseEmojiString(app.getString(id)));
	}
	List<String> inOrder = new ArrayList<>();
	List<String> shown = new ArrayList<>();
	for (int round = 0; round < 3; round++) {
	    inOrder.addAll(texts);
	    for (int i = 0; i < 5; i++) {
		dayPasses();
		shown.add(text(remind()));
	    }
	    // Each block of five shown texts equals the five texts as a set, so no text repeats within
	    // a round.
	    assertEquals(new HashSet<>(texts), new HashSet<>(shown.subList(round * 5, round * 5 + 5)));
	}
	// Three rounds all in the strings' own order: a chance of 1 in 120^3 when the order is random.
	assertNotEquals(inOrder, shown);
    }
}
