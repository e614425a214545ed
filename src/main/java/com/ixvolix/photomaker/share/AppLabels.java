/*
 * Returns one fixed app name whatever key is passed, null included.
 */
package com.ixvolix.photomaker.share;

public class AppLabels
{	static public String getAppName(String key)
	{
		return  "photo maker";
	}
}
