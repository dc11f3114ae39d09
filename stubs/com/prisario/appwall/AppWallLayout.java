// Stand-in for com.prisario.appwall.AppWallLayout (the app wall library): a plain, empty layout.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppWallLayout extends FrameLayout {

    public AppWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
