// Part of the mobile ads stand-in (ad network not rebuilt): every load is answered "no ad"
// (AdRequest.ERROR_CODE_NO_FILL), posted to the main thread, never synchronously.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    static void post(Runnable answer) {
        MAIN.post(answer);
    }
}
