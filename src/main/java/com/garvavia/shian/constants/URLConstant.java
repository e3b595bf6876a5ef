/*
 * Builds the JSON and image directory paths under external storage once, when the class loads.
 */
package com.garvavia.shian.constants;

import android.os.Environment;

import java.io.File;

public class URLConstant {
	public static String imagepath="/YYCBS/SHIAN/images/";
	public static String jsonpath="/YYCBS/SHIAN/json/";

	public static File storage=Environment.getExternalStorageDirectory();
	/**
	 * Later changes to jsonpath or imagepath do not change these joined paths.
	 */
	public static String jsonDir=storage+jsonpath;
	public static String imgDir=storage+imagepath;
}
