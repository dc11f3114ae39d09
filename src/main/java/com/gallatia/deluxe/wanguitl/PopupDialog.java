/*
 * Shows one of two in-game panels in a full-width dialog with a transparent background: either the
 * pause settings from the gamepauseview layout or a LineView built in code, chosen by className in
 * onCreate. Touch and back cannot cancel the dialog. Instead, the back key asks the host activity
 * to close it through a handler message. For that reason mainActivity must be a
 * BubbleArcadeActivity when activityType is 2 and a GallaTiaActivity otherwise, or the cast fails.
 */
package com.gallatia.deluxe.wanguitl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gallatia.deluxe.config.GameConfig;
import com.gallatia.deluxe.gallatia.BubbleArcadeActivity;
import com.gallatia.deluxe.gallatia.GallaTiaActivity;
import game.free.bubble.bubbleshooter.R;

public class PopupDialog extends AlertDialog implements View.OnClickListener {

	Context mainActivity;
	String className;
	int activityType;

	public PopupDialog(Context mainActivity, String className) {
		super(mainActivity, R.style.dialog);
		this.mainActivity = mainActivity;

		this.className = className;
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setOnKeyListener(keyListener);

	}

	/**
	 * The two-argument form leaves activityType at 0, which takes the GallaTiaActivity path on
	 * back.
	 */
	public PopupDialog(Context mainActivity, String className, int activityType) {
		this(mainActivity, className);
		this.activityType = activityType;
	}

	OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the release of back sends a message, so one press sends one message. The
			// arcade's popup (type 2) closes as its close button does.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				if (activityType == 2) {
					((BubbleArcadeActivity) mainActivity).messageHandler.sendEmptyMessage(6);
					GameConfig.adShowing = false;
				} else
					((GallaTiaActivity) mainActivity).uiHandler
							.sendEmptyMessage(3);
				return true;
			}

			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SettingView gameWindow = null;

		// The names are compared by reference, so callers must pass SettingView's or LineView's
		// getName() itself. Any other name leaves the dialog without content.
		if (className == SettingView.class.getName()) {
			setContentView(R.layout.gamepauseview);
			gameWindow = findViewById(R.id.GamePauseView);

			gameWindow.setActivity((GallaTiaActivity) mainActivity);
		}

		if (className == LineView.class.getName()) {
			LineView lineView = new LineView(getContext());
			lineView.setActivity((Activity) mainActivity);
			lineView.setActivityType(activityType);
			// The height is 1.1 times the line view's own height (for example, 500 px gives 550),
			// across the full width.
			setContentView(lineView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (lineView.getViewHeight() * 1.1f)));
		}

		if (gameWindow != null) {

			// The width wraps the pause view and the height gets the same 10 % margin, with the
			// view pinned to the top right. The rules only act if its parent in the layout is a
			// RelativeLayout.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (gameWindow
							.getViewHeight() * 1.1f));
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			gameWindow.setLayoutParams(lp);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// The dialog spans the screen width. The window background is transparent.
		layout.width = (int) GameConfig.screenWidth;
		// WRAP_CONTENT lets the content's height, set in onCreate, decide the window's height.
		layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(layout);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	@Override
	public void onClick(View v) {

	}

}
