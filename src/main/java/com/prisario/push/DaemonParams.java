/*
 * Settings holder read by DaemonManager, with every setter returning this so calls can chain.
 * Resource ids for the title, icons and texts use 0 as unset, and the target class uses null.
 * DaemonManager.init replaces an intervalTime at or below 0 with one day, and it ignores the whole
 * object when dataArray is null or empty.
 */
package com.prisario.push;

public class DaemonParams {
    /**
     * Milliseconds that must pass between posted notifications, counted from the last post or
     * activity start.
     */
    private long intervalTime;
    /**
     * DaemonManager treats any value other than MODE_RANDOM as cycling, so the default 0 cycles in
     * order.
     */
    private int mode;
    public static final int MODE_RECYCLER = 0;
    public static final int MODE_RANDOM = 1;
    /**
     * String resource ids for the notification text; the chosen index points into this array and
     * is sent back as the intent extra.
     */
    private int[] dataArray;
    private int notificationSmallIcon;
    private int notificationLargeIcon;
    private int title;
    /**
     * Its superclass decides whether a tap starts a service or activity or sends a broadcast.
     */
    private Class<?> penddingTargetComponent;
    /**
     * When true, init sets up the two daemon process configurations and starts DaemonServiceFirst.
     */
    private boolean keepAlive;
    private boolean bootUp;

    public boolean isKeepAlive() {
	return keepAlive;
    }

    public DaemonParams setKeepAlive(boolean keepAlive) {
	this.keepAlive = keepAlive;
	return this;
    }

    public boolean isBootUp() {
	return bootUp;
    }

    public DaemonParams setBootUp(boolean bootUp) {
	this.bootUp = bootUp;
	return this;
    }

    public long getIntervalTime() {
	return intervalTime;
    }

    public DaemonParams setIntervalTime(long intervalTime) {
	this.intervalTime = intervalTime;
	return this;
    }

    public int[] getDataArray() {
	return dataArray;
    }

    /**
     * Stored by reference, so later changes the caller makes to the array are seen when the next
     * notification is built.
     */
    public DaemonParams setDataArray(int[] dataArray) {
	this.dataArray = dataArray;
	return this;
    }

    public int getMode() {
	return mode;
    }

    public DaemonParams setMode(int mode) {
	this.mode = mode;
	return this;
    }

    public int getNotificationSmallIcon() {
	return notificationSmallIcon;
    }

    public DaemonParams setNotificationSmallIcon(int notificationSmallIcon) {
	this.notificationSmallIcon = notificationSmallIcon;
	return this;
    }

    public int getNotificationLargeIcon() {
	return notificationLargeIcon;
    }

    public DaemonParams setNotificationLargeIcon(int notificationLargeIcon) {
	this.notificationLargeIcon = notificationLargeIcon;
	return this;
    }

    public Class<?> getPenddingTargetComponent() {
	return penddingTargetComponent;
    }

    public DaemonParams setPenddingTargetComponent(Class<?> penddingTargetComponent) {
	this.penddingTargetComponent = penddingTargetComponent;
	return this;
    }

    public int getTitle() {
	return title;
    }

    public DaemonParams setTitle(int title) {
	this.title = title;
	return this;
    }
}
