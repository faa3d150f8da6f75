// Stand-in for the Facebook SDK (a sign-in service): no network, one local account.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** The local sign-in needs no set-up. */
    public static void sdkInitialize(Context context) {
    }
}
