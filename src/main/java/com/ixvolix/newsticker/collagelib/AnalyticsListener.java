/*
 * Callback that receives a named event with string key-value data.
 */
package com.ixvolix.newsticker.collagelib;

import java.util.Map;

public interface AnalyticsListener {
    void onEvent(String eventKey, Map<String, String> data);
}
