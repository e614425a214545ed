package com.ixvolix.lib.instatextview.utils;

import java.util.Map;

/**
 * Receives the text editor's usage events (button taps).
 */
public interface TextUtils2 {
    void onEvent(String event, Map<String, String> params);
}
