/*
 * Static helpers that read and write the private SharedPreferences file named by spName. The
 * getters fall back to null or 0 when a key is missing. The writers call apply and then commit on
 * the same editor, so each put has reached storage by the time it returns.
 */
package app.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PrefsUtil {

    /**
     * Get Value
     *
     * @param context Context
     * @param spName  Key SharedPreferences
     * @param key     Key in SharedPreferences
     * @return Value **null if not exist**
     */
    public static String getString2(Context context, String spName, String key) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // Returns null both when the key is missing and when no string is stored under it.
        return mySharedPreferences.getString(key, null);
    }

    public static Map<String, ?> getAll2(Context context, String spName){
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // Returns every entry in the file, keyed by name, with values of mixed types.
        return mySharedPreferences.getAll();
    }

    public static int getInt2(Context context, String spName, String key) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // Returns 0 for a missing key, which cannot be told apart from a stored 0.
        return mySharedPreferences.getInt(key, 0);
    }


    /**
     * Insert value
     *
     * @param context
     * @param spName  Key SharedPreferences
     * @param key     Key in SharedPreferences
     */
    public static void putInt(Context context, String spName, String key, int value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        editor.putInt(key, value);
        // apply updates the in-memory copy and queues the write; the commit that follows writes
        // synchronously, and its result is discarded.
        editor.apply();
        editor.commit();
    }
    /**
     * Insert value
     *
     * @param context
     * @param spName  Key SharedPreferences
     * @param key     Key in SharedPreferences
     */
    public static void putString(Context context, String spName, String key, String value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        editor.putString(key, value);
        editor.apply();
        editor.commit();
    }

    public static void putStrings(Context context, String spName, HashMap<String, String> map){
        SharedPreferences mySharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // All entries go into a single editor, so they are written together; an empty map still
        // commits with no changes.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
        editor.commit();
    }
}
