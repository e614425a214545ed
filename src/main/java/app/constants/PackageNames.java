/*
 * Package name constants; StoreIntents uses vendingPackage to target the store app.
 */
package app.constants;

public class PackageNames {

    public static String vendingPackage = "com.android.vending";
    public static String facebookPackage = "com.facebook.katana";
    public static String messengerPackage = "com.facebook.orca";

}
