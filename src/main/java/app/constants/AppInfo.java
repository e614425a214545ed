/*
 * Returns one fixed app name whatever package name is passed.
 */
package app.constants;

public class AppInfo {

    public static String getAppName(String packageName)
    {
        return "PhotoMaker";
    }
}
