// Stand-in for the mobile ads SDK's initialisation status (ad network not rebuilt): carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
