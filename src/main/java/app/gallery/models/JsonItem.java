/*
 * Loads a JSON object from an app asset on demand. setAssetPath names the file, loadJson parses
 * it, and getJson returns the result. That result stays null until a load succeeds.
 */
package app.gallery.models;

import android.content.res.AssetManager;

import app.imagesource.ImageSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class JsonItem extends ImageSource {
    private int index;

    private JSONObject json;

    private String assetPath;

    public JSONObject getJson() {
        return json;
    }

    public void loadJson() {
        // A null or empty path makes loadJson do nothing.
        if (assetPath != null && !assetPath.isEmpty()) {
            AssetManager assetManager = context.getAssets();
            StringBuilder buf = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(assetManager.open(assetPath)), 4096)) {

                String line;
                while ((line = in.readLine()) != null) {
                    // Lines are joined without separators. Valid JSON never relies on a newline
                    // alone to separate tokens, so the parsed object is the same.
                    buf.append(line);
                }

                this.json = new JSONObject(buf.toString());
            } catch (Exception e) {
                // On a missing asset or bad JSON the error is only printed, and json keeps its
                // previous value.
                e.printStackTrace();
            }
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }
}
