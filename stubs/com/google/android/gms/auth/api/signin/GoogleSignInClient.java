// Stand-in for the sign-in SDK's client (sign-in service not rebuilt): nothing in the app creates
// one; its intent opens no sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent();
    }
}
