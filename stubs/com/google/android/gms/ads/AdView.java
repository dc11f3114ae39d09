// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads): a plain view type; no ad is made.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }
}
