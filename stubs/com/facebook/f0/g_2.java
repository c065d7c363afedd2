/*
 * Stand-in for the Facebook SDK's app events logger, under the name that AppActivity uses.
 * Facebook's services are not rebuilt here.
 */
package com.facebook.f0;

import android.content.Context;

public class g_2 {

    private g_2() {
    }

    public static g_2 h(Context context) {
        return new g_2();
    }
}
