/*
 * Formats log calls with the caller's file name, line number and method, taken from the current
 * stack trace, and hands them to a level-based writer. Each public method goes through printLog.
 * printLog checks the enabled switch, asks buildLogInfo for the tag, body and header, and then
 * dispatches by type. Every public entry point here passes type 5. The static switches enabled,
 * defaultTagEnabled and tag are shared by all callers.
 */
package app.log;

import android.text.TextUtils;

import app.log.writer.JsonPrinter;
import app.log.writer.LogWriter;
import app.log.writer.XmlPrinter;

public final class Logger {
    public static final String lineSeparator = System.getProperty("line.separator");
    /**
     * Checked on every printLog call; when false, nothing is formatted or written.
     */
    private static boolean enabled = true;
    private static boolean defaultTagEnabled = true;
    private static String tag;

    public static void logExecute() {
        printLog(5, null, new Object[]{"execute"});
    }

    public static void logObject(Object o) {
        printLog(5, null, new Object[]{o});
    }

    public static void logWithTag(String tag, Object... message) {
        printLog(5, tag, message);
    }

    /**
     * Several arguments become "Param[i] = value" lines, one argument becomes its own text, and
     * null prints "null". An empty array gives an empty string.
     */
    private static String formatParams(Object... o) {
        // Example: ("a", null) gives "\nParam[0] = a\nParam[1] = null\n", and the leading newline
        // starts the first param on its own line below the header.
        if (o.length > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n");

            for(int i = 0; i < o.length; ++i) {
                Object a = o[i];
                sb.append("Param").append("[").append(i).append("]").append(" = ");
                if (a == null) {
                    sb.append("null");
                } else {
                    sb.append(a.toString());
                }

                sb.append("\n");
            }

            return sb.toString();
        } else if (o.length == 0) {
            return "";
        } else {
            Object a = o[0];
            return a != null ? a.toString() : "null";
        }
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    private static void printLog(int type, String tagStr, Object... objects) {
        if (enabled) {
            String[] contents = buildLogInfo(5, tagStr, objects);
            String tag = contents[0];
            String msg = contents[1];
            String headString = contents[2];
            // Types 1 to 6 go through LogWriter with the header prefixed to the message, while 7
            // and 8 pass the header separately to the JSON and XML printers; any other type writes
            // nothing.
            switch(type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    LogWriter.printLong(type, tag, headString + msg);
                    break;
                case 7:
                    JsonPrinter.printJson(tag, msg, headString);
                    break;
                case 8:
                    XmlPrinter.printXml(tag, msg, headString);
            }

        }
    }

    //create head, tag, log body
    private static String[] buildLogInfo(int stackTraceIndex, String tagStr, Object... objects) {
        // Index 5 is a fixed depth counting back through printLog and the public method to the
        // caller, so adding or removing a call layer in between reports the wrong frame.
        StackTraceElement targetStackTraceElement = Thread.currentThread().getStackTrace()[stackTraceIndex];
        String className = targetStackTraceElement.getClassName();
        String[] classNameInfo = className.split("\\.");
        if (classNameInfo.length > 0) {
            className = classNameInfo[classNameInfo.length - 1] + ".java";
        }

        // Example: "app.ui.Main$1" becomes "Main$1.java" above and then "Main.java" here, so inner
        // and anonymous classes report their outer file.
        if (className.contains("$")) {
            className = className.split("\\$")[0] + ".java";
        }

        String methodName = targetStackTraceElement.getMethodName();
        int lineNumber = targetStackTraceElement.getLineNumber();
        // getLineNumber is negative when no line is known, so 0 is shown instead.
        if (lineNumber < 0) {
            lineNumber = 0;
        }

        String tag;
        if (tagStr == null) {
            tag = className;
        }else {
            tag = tagStr;
        }

        // With the default tag on, an empty tag falls back to "KLog"; with it off, the static tag
        // replaces both the class name and any tag passed in.
        if (defaultTagEnabled && TextUtils.isEmpty(tag)) {
            tag = "KLog";
        }else if (!defaultTagEnabled) {
            tag = Logger.tag;
        }


        String msg = objects == null ? "Log with null object" : formatParams(objects);
        String body = msg;
        String headString = "[ (" + className + ":" + lineNumber + ")#" + methodName + " ] ";
        return new String[]{tag, body, headString};
    }
}
