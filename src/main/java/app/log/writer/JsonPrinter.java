package app.log.writer;

import org.json.JSONArray;
import org.json.JSONObject;

/** Logs a JSON text indented by four spaces, or as it is when it does not parse. */
public class JsonPrinter {

    public static void printJson(String tag, String msg, String head) {
        String text;
        try {
            String trimmed = msg.trim();
            if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(4);
            } else {
                text = new JSONObject(trimmed).toString(4);
            }
        } catch (Exception e) {
            text = msg;
        }
        LogWriter.printLong(3, tag, head + text);
    }
}
