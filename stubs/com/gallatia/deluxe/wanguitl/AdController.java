// Stand-in for the app's ad overlay helper com.gallatia.deluxe.wanguitl.AdController (ad services are not rebuilt): shows nothing.
package com.gallatia.deluxe.wanguitl;

import android.app.Activity;

public class AdController {

    public AdController(Activity activity) {
    }

    public void init() {
    }

    public void load() {
    }

    public void show() {
    }

    public void release() {
    }

    public void destroy() {
    }
}
