/*
 * Enumerates share destinations, one constant for each.
 */
package app.gallery.models;

public enum ShareTarget {
    INS,
    FACEBOOK,
    TWITTER,
    MAIL,
    MORE,
    WHATSAPP,
    MESSAGE,
    SNAPCAHT
}
