/*
 * Builds intents that open an app's store listing and launches one of them. openStore prefers an
 * intent bound to the Play Store package when that app is installed and otherwise uses a generic
 * market: link. If starting that intent throws an Exception, it opens the web listing instead.
 */
package app.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.constants.PackageNames;

public class StoreIntents {

    public static Intent webStoreIntent(String packageNameValue){
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageNameValue);
        Intent intent =  new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        return intent;
    }

    public static Boolean isPackageInstalled(Context context, String packagename){
        if(packagename == null){
            return false;
        }
        // Only NameNotFoundException counts as not installed; a null name is treated the same way.
        PackageInfo info = null;
        try{
            PackageManager pm = context.getPackageManager();
            info = pm.getPackageInfo(packagename, 0);
        }catch(PackageManager.NameNotFoundException e){

        }

        return info != null;
    }

    public static Intent marketIntent(String packageNameValue){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("market://details?id=" + packageNameValue);
        intent.setData(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent marketIntentForPackage(String packageNameValue){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("market://details?id=" + packageNameValue);
        // Setting the package restricts resolution to the store app, so only that app can handle
        // the market link.
        intent.setPackage(app.constants.PackageNames.vendingPackage);
        intent.setData(data);
        return intent;
    }

    public static void openStore(Context context, String packageNameValue){
        try{
            context.startActivity(isPackageInstalled(context, PackageNames.vendingPackage)?marketIntentForPackage(packageNameValue):marketIntent(packageNameValue));
        }catch(Exception e){
            context.startActivity(webStoreIntent(packageNameValue));
        }catch(Throwable e){

        }
    }
}
