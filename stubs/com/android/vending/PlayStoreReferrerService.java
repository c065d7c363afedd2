/*
 * Stand-in for the Play Store's install-referrer service, the binder that the installreferrer
 * library binds to. The Play Store is a host program, not rebuilt here: this answers with the
 * referrer that it is given. A test installs it the way Android would have the Play Store installed.
 */
package com.android.vending;

import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {

    private final String mInstallReferrer;

    public PlayStoreReferrerService(String installReferrer) {
        mInstallReferrer = installReferrer;
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle details = new Bundle();
        details.putString("install_referrer", mInstallReferrer);
        return details;
    }
}
