/*
 * Runs the game's main menu screen. On the first creation in a process it loads saved sound and
 * game settings, starts the ad utilities and stores the screen size in GameConfig. On every
 * creation it sizes the logo, keeps the button menu on screen and wires the buttons to arcade,
 * options, level selection or a two-player game against the computer. Music starts on resume and
 * stops on pause, and the app wall animates on each resume. Static helpers build a JSON string of
 * device identifiers, trying the telephony ID, then the MAC address, then the secure Android ID.
 */
package com.gallatia.deluxe.gallatia;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallatia.deluxe.arcade.ArcadeManager;
import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.util.AdUtils;
import com.gallatia.deluxe.util.BitmapLoader;
import com.gallatia.deluxe.utils.MusicManager;
import com.gallatia.deluxe.frozenbubbleVsActivity.FrozenBubble;
import com.gallatia.deluxe.wanguitl.AdController;
import com.gallatia.deluxe.wanguitl.ExitDialog;
import com.gallatia.deluxe.wanguitl.OptionActivity;
import com.gallatia.deluxe.wanguitl.ScreenUtils;
import com.prisario.app.AppManager;
import com.prisario.appwall.AppWallLayout;
import com.prisario.appwall.data.listener.AppWallListener;
import com.lb.library.AndroidUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import game.free.bubble.bubbleshooter.R;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONObject;

public class Splash extends Activity implements View.OnClickListener, AppWallListener {
	/**
	 * Static, so it survives activity recreation within one process; onCreate clears it after the
	 * one-time setup, so that setup runs once per process.
	 */
	static boolean firstRun = true;

	private Button vscpuButton;
	private Button optionsButton;
	private Button selectLevelButton;

	private final int[] musicTracks = { R.raw.androidrupture, R.raw.aftertherain, R.raw.homesick,
			R.raw.ifcrystals, R.raw.technostyleiii };

	/**
	 * Tells AppManager about the exit. When its config asks for a reset, it also marks it inactive
	 * and pending before AndroidUtil ends this activity.
	 */
	private Runnable exitRunnable = new Runnable() {
		public void run() {
			AppManager.getInstance(null).onExit();
			if (AppManager.getInstance(null).getConfig().isResetOnExit()) {
				AppManager.getInstance(null).setActive(false);
				AppManager.getInstance(null).setPending(true);
			}
			AndroidUtil.end(Splash.this);
		}
	};

	/**
	 * Returning false for every key leaves the dialog's own key handling in place.
	 */
	DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return false;
		}
	};

	AdController adHelper;
	AppWallLayout appWallLayout;

	/**
	 * Produces a JSON object with "mac" and "device_id" keys. device_id is the telephony ID only
	 * when READ_PHONE_STATE is granted and the ID is non-empty; otherwise it is the MAC, and if
	 * that is also empty, ANDROID_ID. For example, with no phone permission and an empty MAC,
	 * device_id becomes ANDROID_ID. Any exception makes the method return null.
	 */
	public static String getDeviceInfoJson(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = null;
			if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				deviceId = telephonyManager.getDeviceId();
			}

			String mac = getMacAddress(context);
			json.put("mac", mac);
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = mac;
			}

			String id = deviceId;
			if (TextUtils.isEmpty(deviceId)) {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null context counts as not granted.
	 */
	public static boolean hasPermission(Context context, String permission) {
		if (context == null) {
			return false;
		} else {
			// On M and above the runtime check decides, and any reflection failure counts as
			// denied instead of falling through to the package manager check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					// Context.checkSelfPermission is looked up reflectively
					Method checkMethod = Class.forName("android.content.Context")
							.getMethod("checkSelfPermission", String.class);
					int result = (Integer) checkMethod.invoke(context, permission);
					return result == PackageManager.PERMISSION_GRANTED;
				} catch (Throwable e) {
					return false;
				}
			}

			// Below M this checks whether the permission is granted to the package through
			// PackageManager.
			return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		}
	}

	public static String getMacAddress(Context context) {
		if (context == null) {
			return "";
		} else {
			// On M and above the network interface scan is tried first; a null or empty result
			// falls back to WifiManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String interfaceMac = getInterfaceMacAddress();
				if (!TextUtils.isEmpty(interfaceMac)) {
					return interfaceMac;
				}
			}

			return getWifiMacAddress(context);
		}
	}

	/**
	 * Picasso loads the background asynchronously. On success the bitmap goes on the content root;
	 * while preparing and on failure, BitmapLoader decodes the same drawable synchronously onto
	 * the menuid view instead.
	 */
	private void loadBackground() {
		Picasso.with(this).load(R.drawable.bg).into(new Target() {
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				Splash.this.findViewById(android.R.id.content).setBackgroundDrawable(new BitmapDrawable(bitmap));
			}

			public void onBitmapFailed(Drawable drawable) {
				Splash.this.findViewById(R.id.menuid)
						.setBackgroundDrawable(new BitmapDrawable(Splash.this.getResources(),
								BitmapLoader.decodeResource(Splash.this.getApplicationContext(),
										R.drawable.bg)));
			}

			public void onPrepareLoad(Drawable drawable) {
				Splash.this.findViewById(R.id.menuid).setBackgroundDrawable(new BitmapDrawable(
						Splash.this.getResources(), BitmapLoader.decodeResource(Splash.this.
								getApplicationContext(), R.drawable.bg)));
			}
		});
	}

	/**
	 * Returns "" for a null context, when ACCESS_WIFI_STATE is not granted, or on any throwable;
	 * otherwise it returns whatever the connection info reports.
	 */
	private static String getWifiMacAddress(Context context) {
		if (context == null) {
			return "";
		} else {
			String mac;
			try {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (!hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
					return "";
				}

				mac = wifiManager.getConnectionInfo().getMacAddress();
			} catch (Throwable e) {
				return "";
			}

			return mac;
		}
	}

	/**
	 * Music and sound default to on when the keys are absent; GameConfig reads its own values from
	 * the same "frozenbubble" preferences.
	 */
	private void loadPreferences() {
		SharedPreferences preferences = this.getSharedPreferences("frozenbubble", MODE_PRIVATE);
		MusicManager.isMusic = preferences.getBoolean("musicOn", true);
		MusicManager.isSound = preferences.getBoolean("soundOn", true);
		GameConfig.load(preferences);
	}

	/**
	 * Returns the address of the first interface named wlan0 or eth0. If that interface has no
	 * address it returns null at once, without trying the other name; it also returns null when
	 * neither interface exists or on any error.
	 */
	private static String getInterfaceMacAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if ("wlan0".equals(networkInterface.getName()) || "eth0".equals(networkInterface.getName())) {
					byte[] hardwareAddress = networkInterface.getHardwareAddress();
					if (hardwareAddress == null) {
						return null;
					}

					if (hardwareAddress.length == 0) {
						return null;
					}

					StringBuilder builder = new StringBuilder();

					for (int i = 0; i < hardwareAddress.length; ++i) {
						// Each byte becomes two uppercase hex digits plus a colon; bytes 0x0A and
						// 0xFF give "0A:FF:", the trailing colon is then removed, and the result
						// is lowercased to "0a:ff".
						builder.append(String.format("%02X:", hardwareAddress[i]));
					}

					if (builder.length() > 0) {
						builder.deleteCharAt(builder.length() - 1);
					}

					return builder.toString().toLowerCase(Locale.getDefault());
				}
			}

			return null;
		} catch (Throwable e) {
			return null;
		}
	}

	@Override
	public void onAppWallChanged() {
	}

	/**
	 * The flag is ignored. MusicManager is re-initialised and the same track always starts.
	 */
	public void playMusic(boolean play) {
		MusicManager.init(this);
		MusicManager.getInstance().playMusic(R.raw.androidrupture);
	}

	/**
	 * Requests garbage collection before the normal finish.
	 */
	public void finish() {
		System.gc();
		super.finish();
	}

	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	/**
	 * Arcade, options and level selection each start their activity and then fall through to
	 * finish this menu; any unmatched id also reaches that finish.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnArcade:
				AndroidUtil.start(this, BubbleArcadeActivity.class);
				break;
			case R.id.optionsButton:
				AndroidUtil.start(this, OptionActivity.class);
				break;
			case R.id.selectLevelButton:
				AndroidUtil.start(this, LevelSelectorActivity.class);
				break;
			case R.id.vscpuButton:
				// Starts a two-player game with this player as player 1 and opponent 0. It
				// finishes the menu itself, which is why the case returns instead of breaking.
				final Runnable startVsCpu = new Runnable() {
					public void run() {
						Intent intent = new Intent(Splash.this, FrozenBubble.class);
						intent.putExtra("myPlayerId", 1);
						intent.putExtra("numPlayers", 2);
						intent.putExtra("opponentId", 0);
						intent.putExtra("gameLocale", 0);
						Splash.this.startActivity(intent);

						System.gc();
						Splash.this.finish();
					}
				};
				// In mode 0 the start is handed to AdUtils.showAdThenRun; in any other mode it
				// runs at once.
				if (GameConfig.getMode() == 0) {
					AdUtils.showAdThenRun(startVsCpu, this);
				} else {
					startVsCpu.run();
				}

				return;
		}

		System.gc();
		this.finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation, not only the first.
		AppManager.getInstance(null).setActive(false);
		this.setContentView(R.layout.splash);
		if (firstRun) {
			this.loadPreferences();
			AdUtils.getInstance().init(this);
			AdUtils.getInstance().loadAds(this);
			AdUtils.prepare(this);
			firstRun = false;

			try {
				// Display width and height are read directly; if that throws, DisplayMetrics
				// supplies them.
				WindowManager windowManager = this.getWindowManager();
				GameConfig.screenWidth = windowManager.getDefaultDisplay().getWidth();
				GameConfig.screenHeight = windowManager.getDefaultDisplay().getHeight();
			} catch (Exception e) {
				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				GameConfig.screenWidth = metrics.widthPixels;
				GameConfig.screenHeight = metrics.heightPixels;
			}

			// Fall back to default dimensions when the display reports no size
			if (GameConfig.screenWidth == 0.0F) {
				GameConfig.screenWidth = 360.0F;
			}

			if (GameConfig.screenHeight == 0.0F) {
				GameConfig.screenHeight = 480.0F;
			}

			GameConfig.screenScale = ScreenUtils.getScreenScale(this);
		}

		this.loadBackground();
		MusicManager.init(this);
		ImageView logoView = this.findViewById(R.id.imageView5);
		int intrinsicWidth = logoView.getDrawable().getIntrinsicWidth();
		// The logo width is the smaller of its intrinsic width and 90% of the screen width. For
		// example, a 720-wide screen and a 1000-wide image give 648, and the height is 648 ×
		// 0.8169557 = 529.
		int width = (int) (GameConfig.screenWidth * 0.9F);
		width = Math.min(intrinsicWidth, width);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width * 0.8169557F));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// The top margin scales 50 px from a 960-high reference, so a 1280-high screen gets 66.
		params.topMargin = (int) (50.0F * GameConfig.screenHeight / 960.0F);
		logoView.setLayoutParams(params);
		final LinearLayout buttonMenu = this.findViewById(R.id.btnmenu);
		// Posting defers the check until after layout, so getY and getHeight hold measured values.
		// For example, on a 1280-high screen the limit is 1216, and a menu at y 900 with height
		// 400 moves to y 816.
		buttonMenu.post(new Runnable() {
			public void run() {
				float y = buttonMenu.getY();
				float height = buttonMenu.getHeight();
				// Keep the menu within the top 95% of the screen
				if (y + height > GameConfig.screenHeight * 0.95F) {
					buttonMenu.setY(GameConfig.screenHeight * 0.95F - height);
				}

			}
		});
		this.vscpuButton = this.findViewById(R.id.vscpuButton);
		this.vscpuButton.setOnClickListener(this);
		this.optionsButton = this.findViewById(R.id.optionsButton);
		this.optionsButton.setOnClickListener(this);
		this.selectLevelButton = this.findViewById(R.id.selectLevelButton);
		this.selectLevelButton.setOnClickListener(this);
		this.findViewById(R.id.btnArcade).setOnClickListener(this);
		this.appWallLayout = this.findViewById(R.id.appwalllayout1);
		// The ad controller created here is released in onDestroy.
		PromoManager.getInstance().init(this);
		ArcadeManager.getInstance().init(this);
		this.adHelper = new AdController(this);
		this.adHelper.init();
		this.adHelper.load();
		// String.valueOf turns a null result into the text "null" rather than throwing.
		Log.e("---->", String.valueOf(getDeviceInfoJson(this)));
	}

	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after destroy keeps a repeated call from destroying the controller
		// twice.
		if (this.adHelper != null) {
			this.adHelper.destroy();
			this.adHelper = null;
		}

		System.gc();
	}

	/**
	 * Returns true after showing the dialog so the default back handling does not also run; other
	 * keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The exit dialog shows only when the ad utilities do not consume the press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && !AdUtils.handleBackPressed(this)) {
			ExitDialog exitDialog = new ExitDialog(this) {
				public void onClick(View view) {
					switch (view.getId()) {
						case R.id.canelexit:
							this.dismiss();
							break;
						// Confirming finishes the activity, then kills this process and exits the
						// VM; cancelling only dismisses the dialog.
						case R.id.sureexit:
							Splash.this.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
					}

				}
			};
			exitDialog.setOnKeyListener(this.dialogKeyListener);
			exitDialog.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onPause() {
		super.onPause();
		// Music stops whenever the menu leaves the foreground, and onResume restarts it.
		MusicManager.getInstance().stopMusic();
	}

	public void onResume() {
		super.onResume();
		Log.e("--->", "splash onResume");
		// playMusic re-initialises MusicManager and restarts the same track on every resume; the
		// move animation is also replayed on the app wall each time.
		this.playMusic(true);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.move);
		this.appWallLayout.startAnimation(animation);
	}
}
