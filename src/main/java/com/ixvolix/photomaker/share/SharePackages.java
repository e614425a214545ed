/*
 * Holds the Android package names that ShareActivity's share methods pass to ImageSharer when
 * sending a picture to a specific app.
 */
package com.ixvolix.photomaker.share;

public class SharePackages
{
	public static String instagramPackage = "com.instagram.android";
	public static String snapchatPackage = "com.snapchat.android";
	public static String twitterPackage = "com.twitter.android";
	public static String whatsappPackage = "com.whatsapp";
	public static String facebookPackage = "com.facebook.katana";
	public static String messengerPackage = "com.facebook.orca";
}
