// Stand-in for com.lb.library.AndroidUtil (an outside helper library): the members the app calls.
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AndroidUtil {

    public static void init(Context context, int first, int second) {
    }

    public static void start(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }

    public static void end(Activity activity) {
        activity.finish();
    }
}
