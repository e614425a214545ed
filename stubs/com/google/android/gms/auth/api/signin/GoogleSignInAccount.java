// Stand-in for the sign-in SDK's account (sign-in service not rebuilt): the stand-in never signs
// anyone in, so no account is ever made.
package com.google.android.gms.auth.api.signin;

public abstract class GoogleSignInAccount {
    public abstract String getId();

    public abstract String getEmail();

    public abstract String getDisplayName();
}
