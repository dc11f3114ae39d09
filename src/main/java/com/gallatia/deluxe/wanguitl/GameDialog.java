package com.gallatia.deluxe.wanguitl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gallatia.deluxe.gallatia.GallaTiaActivity;
import com.gallatia.deluxe.gallatia.Splash;
import com.deluxe.gallatia.R;

public class GameDialog extends AlertDialog implements View.OnClickListener {

	Context mainActivity;
	String className;

	public GameDialog(Context mainActivity, String className) {
		super(mainActivity, R.style.dialog);
		this.mainActivity = mainActivity;

		this.className = className;
		// Neither an outside touch nor back closes the dialog. Back is routed to the activity
		// instead.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setOnKeyListener(keyListener);

	}

	OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the release of back sends message 3, so one press sends one message.
			// mainActivity must be a GallaTiaActivity for the cast.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				((GallaTiaActivity) mainActivity).handler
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

		// The names are compared by reference, so callers must pass SettingView.class.getName()
		// itself. Any other name leaves the dialog without content.
		if (className == SettingView.class.getName()) {
			setContentView(R.layout.gamepauseview);
			gameWindow = (SettingView) findViewById(R.id.GamePauseView);

			gameWindow.setSplash(((GallaTiaActivity) mainActivity));
		}

		if (gameWindow != null) {

			// Height is 1.1 times the view's height, for example 400 gives 440. The view is pinned
			// to the top right.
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
		// The dialog spans Splash.width. Color 0 makes the window background transparent.
		layout.width = (int) Splash.width;
		layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(layout);

		getWindow().setBackgroundDrawable(new ColorDrawable(0));

	}

	@Override
	public void onClick(View v) {

	}

}
