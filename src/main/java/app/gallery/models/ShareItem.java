/*
 * Image source that also carries the SocialFormat of a share option; ShareRepository sets it and
 * callers read it back through getFormat.
 */
package app.gallery.models;

import app.imagesource.ImageSource;

public class ShareItem extends ImageSource {
    public SocialFormat format;

    public SocialFormat getFormat() {
        return format;
    }

    public void setFormat(SocialFormat format) {
        this.format = format;
    }

    public enum SocialFormat {
        ORIGINAL, INS_11, INS_45, PINTEREST, COVER, TWITTER, YOUTUBE
    }
}
