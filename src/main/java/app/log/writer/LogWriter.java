/*
 * Writes a message through android.util.Log at a level chosen by an int code, splitting it into
 * 4000-character pieces so no single call goes beyond that length.
 */
package app.log.writer;

import android.util.Log;

public class LogWriter {

    public static void printLong(int type, String tag, String msg) {
        int maxLength = 4000;
        // Example: 9000 characters gives countOfSub 2, which prints 0-4000 and 4000-8000 and then
        // 8000-9000; an exact multiple such as 8000 ends with an empty piece.
        int countOfSub = msg.length() / maxLength;
        if (countOfSub > 0) {
            int index = 0;

            for(int i = 0; i < countOfSub; ++i) {
                String sub = msg.substring(index, index + maxLength);
                printToLog(type, tag, sub);
                index += maxLength;
            }

            printToLog(type, tag, msg.substring(index, msg.length()));
        } else {
            printToLog(type, tag, msg);
        }

    }

    private static void printToLog(int type, String tag, String sub) {
        // Codes 1 to 6 map to verbose, debug, info, warn, error and wtf; other codes print
        // nothing.
        switch(type) {
            case 1:
                Log.v(tag, sub);
                break;
            case 2:
                Log.d(tag, sub);
                break;
            case 3:
                Log.i(tag, sub);
                break;
            case 4:
                Log.w(tag, sub);
                break;
            case 5:
                Log.e(tag, sub);
                break;
            case 6:
                Log.wtf(tag, sub);
        }

    }
}
