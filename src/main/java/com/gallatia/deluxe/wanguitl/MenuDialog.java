/*
 * Shows the end-of-level result in the resultview layout, with a rectangle ad when AdvManager
 * supplies one. A win wires the main-menu and next buttons to the listener and hides restart. A
 * loss wires main-menu and restart, hides next and swaps the result image for the lose picture.
 * One listener serves every button, so it has to tell them apart by view.
 */
package com.gallatia.deluxe.wanguitl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import game.free.bubble.bubbleshooter.R;
import com.google.android.gms.ads.AdView;
import com.prisario.adv.AdvManager;

/**
 * Result dialog for both win and loss. Its buttons go to the listener the screen passes in.
 */
public class MenuDialog extends AlertDialog {

	View.OnClickListener listener;
	boolean isWin;

	/**
	 * Leaves listener null and isWin false, so onCreate would take the loss branch with no click
	 * handling.
	 */
	protected MenuDialog(Context context, int theme) {
		super(context, theme);
	}

	public MenuDialog(Context context, boolean isWin, View.OnClickListener listener) {
		super(context, R.style.dialog);

		this.isWin = isWin;
		this.listener = listener;

		setCanceledOnTouchOutside(false);

		setOnKeyListener(keyListener);

	}

	DialogInterface.OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back is swallowed and outside touches are off, so the dialog stays up until the
			// listener dismisses it.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}

			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.resultview);
		LinearLayout adContainer = findViewById(R.id.adbanner_result);
		AdView adView = AdvManager.getInstance().getRectAdvView(false);

		if (adView != null) {
			adContainer.setVisibility(View.VISIBLE);
			adContainer.addView(adView);
		}

		adContainer.setVisibility(View.VISIBLE);
		Button mainMenuButton = findViewById(R.id.mainmenu);
		mainMenuButton.setOnClickListener(listener);

		if (isWin) {

			Button nextButton = findViewById(R.id.nextl1);
			nextButton.setOnClickListener(listener);

			Button restartButton = findViewById(R.id.restart);
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
			restartButton.setVisibility(View.INVISIBLE);
		} else {

			Button nextButton = findViewById(R.id.nextl1);
			nextButton.setVisibility(View.INVISIBLE);

			Button restartButton = findViewById(R.id.restart);
			restartButton.setOnClickListener(listener);
			ImageView imageView = findViewById(R.id.resultlog);
			imageView.setBackgroundResource(R.drawable.lose);
		}
	}
}
