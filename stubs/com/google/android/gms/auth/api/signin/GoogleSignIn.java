// Stand-in for the sign-in SDK (sign-in service not rebuilt): every sign-in is refused with the
// "canceled" status 12501.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Task.forFailure(new ApiException(SIGN_IN_CANCELLED));
    }
}
