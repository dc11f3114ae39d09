/*
 * Shows a dialog in the app's dialog theme with confirm and cancel buttons, registers itself as
 * the click listener for both, and places a rectangular ad view from the ad manager into a banner
 * container when one is available.
 */
package com.gallatia.deluxe.wanguitl;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import game.free.bubble.bubbleshooter.R;
import com.google.android.gms.ads.AdView;
import com.prisario.adv.AdvManager;

public class ExitDialog extends AlertDialog implements View.OnClickListener {

	public Button sureButton;
	public Button cancelButton;

	protected ExitDialog(Context context, int theme) {
		super(context, theme);
	}

	public ExitDialog(Context context) {
		super(context, R.style.dialog);
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.exitview);

		sureButton = findViewById(R.id.sureexit);
		sureButton.setOnClickListener(this);

		cancelButton = findViewById(R.id.canelexit);
		cancelButton.setOnClickListener(this);

		AdView adView = AdvManager.getInstance().getRectAdvView(false);
		// The banner container is only filled and made visible when the ad manager returns a view.
		if (adView != null) {
			LinearLayout adContainer = findViewById(R.id.adbanner_exit);
			adContainer.addView(adView);
			adContainer.setVisibility(View.VISIBLE);
			Log.v("loadAd", "------loadAd");

		}
	}

	@Override
	public void onClick(View v) {
	
	}
}
